package my.app.pjsua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.MyPjsuaAppCallback;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyPjsuaAppContextTest {

	@Test
	public void startsAndDestroysTheStack() {
		MyPjsuaAppConfig config = new MyPjsuaAppConfig();
		config.setStunSrv1("127.0.0.1:3478");
		config.setStunSrv2("");
		MyPjsuaAppContext context = new MyPjsuaAppContext(config, new MyPjsuaAppCallback());
		assertEquals(pjsuaConstants.PJ_SUCCESS, context.start());
		assertTrue(pjsua.isStarted());
		context.destroy();
		assertFalse(pjsua.isStarted());
	}
}
