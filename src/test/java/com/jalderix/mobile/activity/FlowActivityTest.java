/*
 * Drives the flow-recharge screen end to end under Robolectric. The test logs in to the main
 * screen and opens the flow page. It checks that the goods list and the operator label follow the
 * phone number in the field, then picks a good and pays. setUp starts a StandInServer and tearDown
 * stops it, so each run sees only its own orders. The payment is checked through the server's
 * recorded order and PayTask.lastOrder.
 */
package com.jalderix.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jalderix.mobile.R;
import com.jalderix.mobile.StandIns;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.protocol.pojo.ConfPojo.FlowGoods;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FlowActivityTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIns.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void listsTheGoodsOfTheNumbersOperatorAndPaymentEndsUnpaid() throws Exception {
		final MainTabActivity main = StandIns.mainScreen("13800000002", "123456");
		// The flow goods must be in OtherConfApp before the flow page opens, or the list counts
		// below would be read before any data arrived.
		StandIns.waitFor(() -> !OtherConfApp.getFlowGoods(main).isEmpty());
		main.findViewById(R.id.tv_main_flow).performClick();
		FlowActivity flow = Robolectric.buildActivity(FlowActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		ListView goods = flow.findViewById(R.id.lv_flow_item);
		TextView isp = flow.findViewById(R.id.tv_isp);
		assertEquals(flow.getString(R.string.cmcc), isp.getText().toString());
		assertEquals(2, goods.getAdapter().getCount());
		assertEquals("f_cmcc_500", ((FlowGoods) goods.getAdapter().getItem(1)).goodsid);

		EditText phone = flow.findViewById(R.id.et_phone);
		// The number is typed in two edits ("133", then the remaining eight digits to make
		// 13300000009), so the operator lookup runs on a partial number first and then on the full
		// one.
		phone.setText("133");
		phone.append("00000009");
		assertEquals(flow.getString(R.string.ct), isp.getText().toString());
		assertEquals(1, goods.getAdapter().getCount());
		goods.performItemClick(null, 0, 0);

		RechargeWayActivity pay = Robolectric.buildActivity(RechargeWayActivity.class,
				shadowOf(flow).getNextStartedActivity()).setup().get();
		pay.findViewById(R.id.bt_recharge_pay).performClick();
		final TextView result = pay.findViewById(R.id.tv_recharge_result);
		StandIns.waitFor(() -> result.length() > 0);
		assertEquals(pay.getString(R.string.pay_fail), result.getText().toString());
		// Index 0 is this test's order only because setUp gave the test a fresh server with no
		// earlier orders.
		StandInServer.Order order = server.getOrders().get(0);
		assertEquals("f_ct_100", order.goodsid);
		assertEquals("13300000009", order.account);
		// The order string handed to PayTask must carry the server's order id as out_trade_no,
		// tying the payment request to the recorded order.
		assertTrue(PayTask.lastOrder.contains("out_trade_no=\"" + order.orderid + "\""));

		// setText replaces the whole field in one change, unlike the two-step typing above, so
		// this checks that a full number entered at once also switches the operator back and
		// restores both goods.
		phone.setText("13800000002"); // pasted whole
		assertEquals(flow.getString(R.string.cmcc), isp.getText().toString());
		assertEquals(2, goods.getAdapter().getCount());
	}
}
