/*
 * Drives the HCE SDK against a local HceServer under Robolectric. It covers personalisation and
 * status changes through YikatongClient, a PBOCService answering POS commands, and the client's
 * register, apply, activate, trade log and revoke calls. It also covers pushes handled by
 * ResponseHandler and a DES MAC from CipherSession. SDK callbacks land in one list that next()
 * drains in order, and await runs the main looper so that replies posted there arrive.
 */
package com.hb.hce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.hb.hce.bean.HCECardParamResponse;
import com.hb.hce.db.CardDao;
import com.hb.hce.db.HceConfigStore;
import com.hb.hce.db.LukDao;
import com.hb.hce.hceclient.HCEApplicationInterface;
import com.hb.hce.hceclient.HCEApplyCardInformation;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.hceclient.HCEPaymentCard;
import com.hb.hce.hceclient.HCEPaymentTransaction;
import com.hb.hce.hceclient.YikatongClient;
import com.hb.hce.hceclient.card.HCEClientImpl;
import com.hb.hce.hceclient.card.ResponseHandler;
import com.hb.hce.service.PBOCService;
import com.hb.hce.stub.HceServer;
import com.hb.hce.util.HandleData;
import com.hb.hce.util.pbocutil.CipherSession;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class HceSdkTest {

    /**
     * One server serves the whole class: it is created before the first test and stopped after the
     * last, so its registrations, cards and proofs carry across tests.
     */
    private static HceServer server;
    private Application ctx;
    /**
     * Ordered values from SDK callbacks, appended by app and by per-call lambdas; next() removes
     * from the front.
     */
    private final List<Object> results = new ArrayList<>();

    /** Collects what the SDK reports to the application. */
    private final HCEApplicationInterface app = new HCEApplicationInterface() {
        // Adds the card's token PAN, which the client flow reads ahead of the onResult error for
        // the same call.
        public void onPaymentCardEvent(PaymentCardEvent event, HCEPaymentCard card) {
            results.add(card.getTokenPan());
        }

        public void onPaymentTransactionEvent(PaymentTransactionEvent event, HCEPaymentTransaction transaction) {
        }

        public void onTransactionError(HCEError error, HCEPaymentTransaction transaction, String message) {
        }

        public void onResult(HCEError error, String message) {
            results.add(error);
        }

        public boolean isReady() {
            return true;
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = new HceServer(0, null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        ctx = RuntimeEnvironment.getApplication();
        shadowOf(ctx).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // serverUrl in the hce_url_config preferences points the SDK at the local server;
        // pushServerUrl names a loopback tcp address.
        ctx.getSharedPreferences("hce_url_config", 0).edit().putString("serverUrl", server.baseUrl())
                .putString("pushServerUrl", "tcp://127.0.0.1:1883").commit();
        YikatongClient.setContext(ctx);
        // Every test starts with no stored cards, so card lists and lookups see only what that
        // test created.
        CardDao.clearAllTables(ctx);
    }

    private void await(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of idling the main looper and sleeping 20 ms, about ten seconds in all.
        // The final assertTrue fails the test if the condition never holds.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private Object next() throws Exception {
        await(() -> !results.isEmpty());
        return results.remove(0);
    }

    /**
     * Initialises against the server, then stores what a registered device holds: the device's
     * own decryption of the registration needs the hidden private key, so it stops there.
     */
    private HceServer.Registration register() throws Exception {
        HCEClientImpl client = HCEClientImpl.getInstance(ctx);
        client.initialize("13800000000", (error, message) -> results.add(error));
        assertEquals(HCEError.ERROR_DATA, next());
        // initialize has stored a cloud push id by now, and it is the key for finding this
        // device's registration on the server.
        String pushId = HceConfigStore.getCloudPushId(ctx);
        HceServer.Registration reg = null;
        // Scans every registration and keeps the last whose cloudPushId equals the stored id; if
        // none matches, reg stays null and the next assert fails.
        for (HceServer.Registration r : server.registrations.values()) {
            reg = pushId.equals(r.cloudPushId) ? r : reg;
        }
        assertNotNull(reg);
        assertFalse(client.isInitialized());
        // These four values are what a decrypted registration would leave on the device: the lib
        // id, the server's card/apply and rm/session URLs, and the mobile key configuration as
        // hex.
        HceConfigStore.setConfig(ctx, "hceLibId", reg.hceLibId);
        HceConfigStore.setConfig(ctx, "unionpay_cardRequestUrl", server.baseUrl() + "card/apply");
        HceConfigStore.setConfig(ctx, "unionpay_remoteManagementUrl", server.baseUrl() + "rm/session");
        HceConfigStore.setConfig(ctx, "unionpay_mobileKeyConf", HandleData.bytesToHexString1(reg.mobileKeyConf));
        return reg;
    }

    private HceServer.Card personalise(String hceLibId) {
        // Issues card PAN 6222020000000001 on the server for the given lib id, which may be null.
        HceServer.Card card = server.issueCard(hceLibId, "6222020000000001");
        assertTrue(YikatongClient.hcePersonalization(ctx, new Gson().toJson(server.applyResponse(card)),
                new Gson().toJson(server.profileResponse(card, null))));
        return card;
    }

    private String status(String tokenPan) {
        return CardDao.getCardByTokenPan(ctx, tokenPan).getStatus();
    }

    @Test
    public void yikatongClientPersonalisesListsDefaultsStoresLuksAndUpdatesStatus() throws Exception {
        HceServer.Card card = personalise("lib");
        assertEquals(card.tokenPan, YikatongClient.getPaymentCards(ctx).get(0).getTokenPan());
        assertTrue(YikatongClient.setDefaultPaymentCard(ctx, card.tokenPan));
        assertEquals(card.tokenPan, HCEClientImpl.getInstance(ctx).getDefaultPaymentCard().getTokenPan());
        // The LUK reply is built with the device's stored mobile key configuration. With argument
        // 2, a LUK under counter 0002 is then found, holding a 16-byte session key.
        String luks = new Gson().toJson(server.lukResponse(card, 2, HceConfigStore.getMobileKeyConf(ctx), null));
        assertTrue(YikatongClient.hceLukDownload(ctx, luks));
        assertEquals(16, LukDao.getValidLuk(ctx, card.tokenPan, "0002").getSessionKey().length);

        // The status codes as traced here: 4 pauses the card and 0 restores NORMAL. 9 is refused,
        // while 3 deletes the card and its LUKs. After the delete, an update to 0 returns false.
        assertTrue(YikatongClient.hceCardStatusUpdate(ctx, card.tokenPan, 4, null));
        assertEquals("PAUSE", status(card.tokenPan));
        assertTrue(YikatongClient.hceCardStatusUpdate(ctx, card.tokenPan, 0, null));
        assertEquals("NORMAL", status(card.tokenPan));
        assertFalse(YikatongClient.hceCardStatusUpdate(ctx, card.tokenPan, 9, null));
        assertTrue(YikatongClient.hceCardStatusUpdate(ctx, card.tokenPan, 3, null));
        assertNull(CardDao.getCardByTokenPan(ctx, card.tokenPan));
        assertNull(LukDao.getValidLuk(ctx, card.tokenPan, "0001"));
        assertFalse(YikatongClient.hceCardStatusUpdate(ctx, card.tokenPan, 0, null));
    }

    @Test
    public void hcePersonalizationRefusesAnApplyAnswerWithAnErrorCode() {
        // An apply reply carrying respCode 101 makes hcePersonalization return false with no card
        // stored.
        assertFalse(YikatongClient.hcePersonalization(ctx, "{\"respCode\":101}", "{}"));
        assertTrue(YikatongClient.getPaymentCards(ctx).isEmpty());
    }

    @Test
    public void pbocServiceAnswersAPosFromTheStoredCardAndItsLuks() throws Exception {
        HceServer.Card card = personalise("lib");
        YikatongClient.setDefaultPaymentCard(ctx, card.tokenPan);
        // Reads the contactless data the profile carried: the AID, and the FCI and track 2 values
        // the service should answer with.
        HCECardParamResponse.UnionpayCardProfile.ContactlessPaymentData data = new Gson().fromJson(
                server.profileResponse(card, null), HCECardParamResponse.class)
                .unionpayCardProfile.qUICC_CP.CP_MPP.contactlessPaymentData;
        PBOCService pos = Robolectric.buildService(PBOCService.class).create().get();
        // SELECT by name (00 A4 04 00) with Lc 0E, 14 name bytes, and Le 00.
        byte[] ppse = HandleData.HexString2Bytes("00A404000E325041592E5359532E444446303100");
        byte[] selectAid = HandleData.HexString2Bytes("00A4040008" + data.AID + "00");

        assertArrayEquals(HandleData.HexString2Bytes(data.PPSE_FCI), pos.processCommandApdu(ppse, null));
        // no LUK for the next transaction counter yet
        assertEquals("6986", HandleData.bytesToHexString1(pos.processCommandApdu(selectAid, null)));
        YikatongClient.hceLukDownload(ctx, new Gson().toJson(
                server.lukResponse(card, 3, HceConfigStore.getMobileKeyConf(ctx), null)));
        pos.processCommandApdu(ppse, null);
        assertArrayEquals(HandleData.HexString2Bytes(data.Payment_FCI), pos.processCommandApdu(selectAid, null));
        // GPO: its PDOL tags are looked up under the blanked names, so it stops at 6985
        String pdolData = "36000000000000000100000000000000015600000000000156250101000012345678";
        // 80 A8 is GET PROCESSING OPTIONS, with the PDOL data wrapped in tag 83.
        assertEquals("6985", HandleData.bytesToHexString1(pos.processCommandApdu(
                HandleData.HexString2Bytes("80A80000238321" + pdolData + "00"), null)));
        // READ RECORD with P1 01 and P2 0C reads record 1 of SFI 1, since 0x0C is 1 shifted left
        // three plus 4. The reply is the track 2 data, four zero bytes and 9000.
        assertEquals(data.track2_equivalentData + "000000009000", HandleData.bytesToHexString1(
                pos.processCommandApdu(HandleData.HexString2Bytes("00B2010C00"), null)));
        // A bare four-byte VERIFY header is answered with 6D00, instruction not supported.
        assertEquals("6D00", HandleData.bytesToHexString1(pos.processCommandApdu(
                HandleData.HexString2Bytes("00200000"), null)));

        YikatongClient.hceCardStatusUpdate(ctx, card.tokenPan, 2, null);
        assertEquals("6985", HandleData.bytesToHexString1(pos.processCommandApdu(ppse, null)));
    }

    @Test
    public void clientRegistersAppliesActivatesQueriesAndRevokesAgainstTheServer() throws Exception {
        HCEClientImpl client = HCEClientImpl.getInstance(ctx);
        client.setApplicationInterface(app);
        HCEApplyCardInformation info = new HCEApplyCardInformation();
        info.cardPan = "6222020000000002";
        info.cardType = HCEPaymentCard.CardType.PBOC_DEBIT;
        info.debitVerificationNumber = "123456";
        client.applyCard(info);
        assertEquals(HCEError.ERROR_NOT_INITIALIZED, next());

        register();
        assertTrue(client.isInitialized());
        client.applyCard(info);
        // A success comes as two entries: the token PAN from the card event, then ERROR_NONE.
        String tokenPan = (String) next();
        assertEquals(HCEError.ERROR_NONE, next());
        assertEquals("CLOUD_CARD_REQUESTED", status(tokenPan));
        // activating before an activation code was asked for has no activation URL: it must fail, not hang
        client.activateCard(tokenPan, "123456");
        assertEquals(HCEError.ERROR_CARD_ACTIVATE, next());

        client.applyActivationCode(tokenPan);
        assertEquals(tokenPan, next());
        assertEquals(HCEError.ERROR_NONE, next());
        assertEquals("ACTIVATE_CODE_REQUESTED", status(tokenPan));
        client.activateCard(tokenPan, "wrong");
        assertEquals(HCEError.ERROR_CARD_ACTIVATE, next());
        client.activateCard(tokenPan, server.cards.get(tokenPan).activationCode);
        assertEquals(tokenPan, next());
        assertEquals(HCEError.ERROR_NONE, next());
        assertEquals("CLOUD_CARD_ACTIVATED", status(tokenPan));

        client.getPaymentTradeLog(tokenPan, "20000101000000", "29991231235959", (error, log) -> results.add(log));
        assertTrue(((List<?>) next()).isEmpty());
        // a refused query (the server answers with a code other than 100) still reaches the caller
        client.getPaymentTradeLog("6222029999999999", "20000101000000", "29991231235959", (error, log) -> results.add(error));
        assertEquals(HCEError.ERROR_DATA, next());
        client.revokeCard(tokenPan, (error, message) -> results.add(error));
        assertEquals(HCEError.ERROR_NONE, next());
        assertFalse(server.cards.containsKey(tokenPan));
    }

    @Test
    public void pushMessagesUpdateLuksSuspendResumeAndWipeAndAreProved() throws Exception {
        // The card is personalised with no lib id, then takes the lib id of the device registered
        // afterwards, before any push is built.
        HceServer.Card card = personalise(null);
        card.hceLibId = register().hceLibId;
        // Steps through luk, suspend, resume and wipe in order. The status goes NORMAL, PAUSE,
        // NORMAL, then the card is deleted. The LUK under counter 0005 exists after the first
        // three steps and is gone after the wipe.
        String[] kinds = {"luk", "suspend", "resume", "wipe"};
        String[] statusAfter = {"NORMAL", "PAUSE", "NORMAL", null};
        for (int i = 0; i < kinds.length; i++) {
            // The proof count before this push; the push is handled once the server records one
            // more.
            final int proofs = server.proofs.size();
            ResponseHandler.handleResponse(ctx, server.push(card, kinds[i]));
            await(() -> server.proofs.size() == proofs + 1);
            // Every proof the server has received so far must be true, not only the newest one.
            assertTrue(server.proofs.values().stream().allMatch(Boolean::booleanValue));
            // A null expected status skips the lookup, which would throw once the card is wiped;
            // the card's absence is checked after the loop.
            assertEquals(statusAfter[i], statusAfter[i] == null ? null : status(card.tokenPan));
            assertEquals(i < 3, LukDao.getValidLuk(ctx, card.tokenPan, "0005") != null);
        }
        assertNull(CardDao.getCardByTokenPan(ctx, card.tokenPan));
        assertNull(LukDao.getValidLuk(ctx, card.tokenPan, "0001"));
    }
    /** A MAC under a single-DES key on a DES cipher is that key's CBC-MAC of the data padded with 80 00..: no stale triple-DES key takes part. */
    @Test
    public void singleDesMacUsesItsOwnKey() throws Exception {
        // An 8-byte single-DES key and 12 data bytes, so the padding adds 80 00 00 00 to reach two
        // blocks.
        byte[] key = HandleData.HexString2Bytes("0123456789ABCDEF");
        byte[] data = HandleData.HexString2Bytes("00112233445566778899AABB");
        CipherSession session = new CipherSession();
        session.initCipher(CipherSession.scp2MacCipher, Cipher.ENCRYPT_MODE, 2, new SecretKeySpec(key, "DES"), new IvParameterSpec(new byte[8]));
        byte[] mac = new byte[8];
        session.computeMacAndCopy(CipherSession.scp2MacCipher, data, (short) 0, (short) data.length, mac, (short) 0);
        Cipher des = Cipher.getInstance("DES/CBC/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(new byte[8]));
        // The same key in plain DES CBC with a zero IV over the padded 16 bytes. Its second block,
        // bytes 8 to 15, is the CBC-MAC the session must produce.
        byte[] chained = des.doFinal(HandleData.HexString2Bytes("00112233445566778899AABB80000000"));
        assertArrayEquals(Arrays.copyOfRange(chained, 8, 16), mac);
    }
}
