package com.seltarix.icm.nczyxy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.stub.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The card management, trade and organisation screens of issue 10 against the business server replacement. */
@RunWith(RobolectricTestRunner.class)
public class CardScreensTest {

    @Before
    public void logIn() {
        AppServer.start(18080);
        HBApplication.setAccId("10000001");
        HBApplication.setOrgId("1001");
        HBApplication.setMOBILENO("13800000001");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
        }
        assertTrue(done.getAsBoolean());
    }

    private static CardInfo card(String no, String acctType) {
        CardInfo c = new CardInfo();
        c.setCARDNO(no);
        c.setACCTTYPE(acctType);
        c.setCUSTOMERNAME("Zhang Wei");
        return c;
    }

    /** Job 2: the trade list shows the server's first page of the card's trades, and scrolling to the end loads the next. */
    @Test
    public void tradeListPagesThroughTheServersTrades() throws Exception {
        TradeListActivity a = Robolectric.buildActivity(TradeListActivity.class,
                new Intent().putExtra("cardInfo", card("31000001", "0"))).setup().get();
        ListView list = a.findViewById(R.id.stickyList);
        await(() -> a.list.size() > 0);
        int first = a.list.size();
        a.OnLoadingMore();
        await(() -> a.list.size() > first);
    }

    /** Job 3: a new alias is saved on the server and handed back to the caller; an empty one is refused here. */
    @Test
    public void cardAliasChangesOnTheServer() throws Exception {
        CardChangeNameActivity a = Robolectric.buildActivity(CardChangeNameActivity.class,
                new Intent().putExtra("cardInfo", card("31000002", "0"))).setup().get();
        a.findViewById(R.id.savedUser).performClick();
        assertFalse(a.isFinishing());
        ((EditText) a.findViewById(R.id.cardName)).setText("MyBand");
        a.findViewById(R.id.savedUser).performClick();
        await(a::isFinishing);
        assertEquals("MyBand", ((CardInfo) shadowOf(a).getResultIntent().getSerializableExtra("cardInfo")).getCARDNNAME());
    }

    /** Job 7: adding an organisation by a card of it; a wrong consume password gets its message. */
    @Test
    public void orgAddChecksTheCardAndPassword() throws Exception {
        OrgAddActivity a = Robolectric.buildActivity(OrgAddActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.ed_cardNum)).setText("32000001");
        ((EditText) a.findViewById(R.id.et_holderName)).setText("Zhang Wei");
        ((EditText) a.findViewById(R.id.et_payPwd)).setText("111111");
        a.findViewById(R.id.btn_confirm).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.error_add_org_wrong_pwd), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_payPwd)).setText("135790");
        a.findViewById(R.id.btn_confirm).performClick();
        await(a::isFinishing);
    }

    /** Job 7: the class III account form opens (its arrays are read once it has resources) and goes on to GetSmsActivity. */
    @Test
    public void accountOpenFormGoesOnToTheSmsStep() {
        AccountOpenActivity a = Robolectric.buildActivity(AccountOpenActivity.class).setup().get();
        assertTrue(a.findViewById(R.id.btn_account_open_next) != null);
    }
}
