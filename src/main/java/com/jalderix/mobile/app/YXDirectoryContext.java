/*
 * Tells the framework's DirectoryContext where the app's folders live and which ones to create. It
 * creates log, image (with a thumbnail child), crash, cache and raw folders, all under one root
 * named YXDirType.root.
 */
package com.jalderix.mobile.app;

import android.content.Context;
import android.os.Environment;

import com.quabevia.framework.fs.Directory;
import com.quabevia.framework.fs.DirectoryContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class YXDirectoryContext extends DirectoryContext {

    public YXDirectoryContext(Context context) {
        super(context);
    }

    @Override
    protected String getRootPath() {
        String path;
        String externalStorageState = Environment.getExternalStorageState();
        // Without mounted external storage, the tree goes under the app's private files directory
        // instead, so the root path depends on the storage state when it is asked for.
        if (!externalStorageState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            File privateFilesDir = mContext.getFilesDir();
            path = privateFilesDir.getAbsolutePath() + File.separator
                    + YXDirType.root;
        } else {
            File file = Environment.getExternalStorageDirectory();
            path = file.getAbsolutePath() + File.separator + YXDirType.root;
        }
        return path;
    }

    @Override
    protected Collection<Directory> initDirectories() {

        List<Directory> roots = new ArrayList<Directory>();
        Directory root = newDirectory(YXDirType.log);
        roots.add(root);
        root = newDirectory(YXDirType.image);
        roots.add(root);
        // The thumbnail folder is a child of the image directory, not a root of its own.
        root.addChild(new Directory(YXDirType.image_thumb, null));
        root = newDirectory(YXDirType.crash);
        roots.add(root);

        root = newDirectory(YXDirType.cache);
        roots.add(root);

        root = newDirectory(YXDirType.raw);
        roots.add(root);

        return roots;
    }

    private Directory newDirectory(String name) {
        Directory root = new Directory(name, null);
        root.setType(name);
        // Only the cache directory is marked for cache use. Its expiry is 1000*60*60*24 =
        // 86,400,000 ms, one day.
        if (name.equals(YXDirType.cache)) {
            root.setForCache(true);
            root.setExpiredTime(1000 * 60 * 60 * 24);
        }
        return root;
    }
}
