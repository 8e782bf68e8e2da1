/*
 * Shows the device's position on a map and, when opened from a chat, lets the user send a picked
 * location back. While the activity is in the foreground it gets a location fix every 5 seconds.
 * Each good fix moves the marker overlay, recenters the map and enables the send button. The
 * static geo array is shared by onCreate, toGeoPoint and the send action. Once geo holds a point
 * whose latitude plus longitude is positive, every later fix is drawn and sent at that same point
 * rather than at the live position.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.im.LocationHelper;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.map.GeoPoint;
import com.tencent.tencentmap.mapsdk.map.MapActivity;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.Overlay;
import com.tencent.tencentmap.mapsdk.map.Projection;
import com.jalderix.mobile.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class LocationMap extends MapActivity implements TencentLocationListener, View.OnClickListener {
    
    private MapView mMapView;
    // 用于显示定位结果的图层
    private LocationOverlay mLocationOverlay;

    /**
     * Last successful fix; stays null until the first one, which is also when the send button
     * becomes enabled, so the send click can read it.
     */
    private TencentLocation mLocation;
    private TencentLocationManager mLocationManager;
	
	/**
	 * Static, so it outlives this instance and is shared by every call of toGeoPoint.
	 */
	private static double[] geo;
	
	private TextView tvLocation, btSure;
	
	/**
	 * Counts consecutive failed fixes. The post-increment compares the old value, so failures see
	 * 0, 1, 2, 3 and the fourth one shows the toast and resets to 0. Any good fix also resets it.
	 */
	private int connectCounter = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the caller passed no coordinates, which makes toGeoPoint use the live fix.
        geo = getIntent().getDoubleArrayExtra("location_geo");
        // Defaults to -1 when absent; only the value 0 shows the send button.
        int chat = getIntent().getIntExtra("location_chat", -1);
        setContentView(R.layout.activity_location_map);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.location_title);
        ImageView ivLeft=findViewById(R.id.iv_title_left);
        ivLeft.setImageResource(R.drawable.ic_back);
        ivLeft.setOnClickListener(this);
        mLocationManager = TencentLocationManager.getInstance(this);
        mMapView = findViewById(R.id.mapviewOverlay);
        mMapView.setBuiltInZoomControls(true);
        mMapView.getController().setZoom(16);

        tvLocation = findViewById(R.id.tv_location);

		//创建定位结果图层
        Bitmap bmpMarker = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mark_location);
        mLocationOverlay = new LocationOverlay(bmpMarker);
        mMapView.addOverlay(mLocationOverlay);
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        btSure = findViewById(R.id.tv_sure);
        btSure.setOnClickListener(this);
        // Kept disabled until onLocationChanged gets a good fix, so a send never reads a null
        // mLocation.
        btSure.setEnabled(false);
        findViewById(R.id.tv_loca).setOnClickListener(this);
		if(chat==0){
			btSure.setVisibility(View.VISIBLE);
		}else{
			btSure.setVisibility(View.GONE);
		}
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// Updates run only while visible; onPause removes them.
		startLocation();
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		stopLocation();
	}
    
    /**
     * Draws the marker bitmap centered on the last coordinates given to setGeoCoords; it draws
     * nothing until the first fix.
     */
    class LocationOverlay extends Overlay {

        float fAccuracy = 0f;
        Bitmap bmpMarker;
        GeoPoint geoPoint;

        public LocationOverlay(Bitmap mMarker) {
            this.bmpMarker = mMarker;
        }

        /**
         * Reuses one GeoPoint after the first call instead of allocating a new one per fix.
         */
        public void setGeoCoords(GeoPoint point) {
            if (geoPoint == null) {
                geoPoint = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
            } else {
                geoPoint.setLatitudeE6(point.getLatitudeE6());
                geoPoint.setLongitudeE6(point.getLongitudeE6());
            }
        }

        public void setAccuracy(float fAccur) {
            this.fAccuracy = fAccur;
        }

        @Override
        public void draw(Canvas canvas, MapView mapView) {
            if (geoPoint != null) {
                Projection mapProjection = mapView.getProjection();
                Paint paint = new Paint();
                Point ptMap = mapProjection.toPixels(geoPoint, null);
                paint.setColor(Color.BLUE);
				paint.setAlpha(8);
                paint.setAntiAlias(true);
                if (this.bmpMarker != null) {
                    paint.setAlpha(255);
                    // Offsets by half the bitmap so its center sits on the point, e.g. a 48x48
                    // marker at pixel (200, 300) is drawn from (176, 276).
                    canvas.drawBitmap(this.bmpMarker, ptMap.x - bmpMarker.getWidth() / 2,
                            ptMap.y - bmpMarker.getHeight() / 2, paint);
                }
                super.draw(canvas, mapView);
            }
        }
    }
    
    @Override
    public void onLocationChanged(final TencentLocation location, int error, String reason) {
        // An error code of 0 means the fix is usable; any other code only counts toward the
        // failure toast.
        if(error == 0){
        	connectCounter = 0;
            mLocation = location;

			// 更新图层参数
            mLocationOverlay.setAccuracy(mLocation.getAccuracy());
            mLocationOverlay.setGeoCoords(toGeoPoint(mLocation));
			// 刷新地图覆盖物
            mMapView.invalidate();
            // Each good fix recenters the map on the same point the marker uses.
            mMapView.getController().animateTo(toGeoPoint(mLocation));   
			
			//隐藏定位提示
			tvLocation.setVisibility(View.GONE);
			//可以点击发送
			btSure.setEnabled(true);
        }else if(connectCounter++ == 3){
            connectCounter = 0;
    		Toast.makeText(this, "定位功能不可用,请检查定位功能及网络连接是否开启！", Toast.LENGTH_LONG).show();
        }
    }
    
    private void startLocation() {
        TencentLocationRequest request = TencentLocationRequest.create();
		// Milliseconds between requested fixes.
		request.setInterval(5000);		
        mLocationManager.requestLocationUpdates(request, this);
    }
    
    private void stopLocation() {
        mLocationManager.removeUpdates(this);
    }
    
    /**
     * 将经纬度的浮点类型转换为地图引擎所需的整数类型，已有坐标时优先使用已有坐标
     */
    private static GeoPoint toGeoPoint(TencentLocation location) {
        // The sum test rejects null-island and many western or southern coordinates, e.g. (40.7,
        // -74.0) sums to -33.3. Such a stored point is ignored and replaced by the live fix each
        // time.
        if (geo != null && geo[0] + geo[1] > 0) {
            // Degrees times one million, truncated to int, e.g. 39.9087 becomes 39908700.
            return new GeoPoint((int) (geo[0] * 1E6), (int) (geo[1] * 1E6));
        }
        GeoPoint ge = new GeoPoint((int)(location.getLatitude() * 1E6), (int)(location.getLongitude() * 1E6));
        // Stores the first live fix, so later calls return it while its sum stays positive.
        geo = new double[]{location.getLatitude(), location.getLongitude()};
        return ge;
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
    
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.tv_sure:
			Intent intent = new Intent();
			// Sends geo, which can differ from mLocation's own coordinates, while name and address
			// come from the latest fix.
			intent.putExtra("location_geo", geo);
			intent.putExtra("location_name", mLocation.getName());
			intent.putExtra("location_address", mLocation.getAddress());
			// Hands the result to LocationHelper instead of setResult; the activity then closes.
			LocationHelper.getInstance().callback(intent);
			finish();
			break;
		case R.id.tv_loca:
			startLocation();
			break;
		}
	}
	
	/**
	 * Snapshots the map view, crops a centered band, saves it as a JPEG in the app's image
	 * directory and returns its file Uri, or null on any error.
	 */
	private Uri captureMapImage() {
		Bitmap src = null;
		try {
			mMapView.setDrawingCacheEnabled(true);
			mMapView.buildDrawingCache();
			src = mMapView.getDrawingCache(true);
			
			// 截图并处理
			int w = src.getWidth(), h = src.getHeight(), w1 = w*2/3, h1 = (int) getResources().getDimension(R.dimen.imagechatpichMin);
			// Width is two thirds of the view and height comes from a dimension, both centered.
			// With w = 1080, w1 = 720 and retX = 180.
			int retX = (w-w1)/2, retY = (h-h1)/2;
			// Throws IllegalArgumentException if h1 exceeds the view height; the generic catch
			// then returns null.
			src = Bitmap.createBitmap(src, retX, retY, w1, h1, null, false);
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			src.compress(Bitmap.CompressFormat.JPEG, 100, out);
			
			// The timestamp file name keeps separate captures apart.
			File file = new File(AppConfigure.getDirPath("image"), System.currentTimeMillis()+".jpg");
			FileOutputStream fileout = new FileOutputStream(file);
			fileout.write(out.toByteArray());
			fileout.flush();
			fileout.close();
			out.close();
			src.recycle();
			src = null;
			mMapView.setDrawingCacheEnabled(false);
			return Uri.fromFile(file);
		} catch (OutOfMemoryError e) {
			// Frees the bitmap before giving up so the memory error is not made worse.
			if(src!=null){
				src.recycle();
			}
			mMapView.setDrawingCacheEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
			mMapView.setDrawingCacheEnabled(false);
		}
		return null;
	}
}
