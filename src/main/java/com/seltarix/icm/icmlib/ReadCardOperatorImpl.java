/*
 * Implements ReadCardOperator, mostly by passing each card query or write request straight to the
 * static methods of pbocProcess and returning what they give back. No instance state takes part in
 * these calls, so every instance behaves the same. pbocProcess decides how each APDU response is
 * parsed.
 */
package com.seltarix.icm.icmlib;

import android.content.Context;

import com.seltarix.icm.blelib.interfaces.comm.ReadCardOperator;
import com.seltarix.icm.icmlib.asp.pbocProcess;
import com.seltarix.icm.nczyxy.bean.CardHolderInfo;
import com.seltarix.icm.nczyxy.bean.ECLOADInitResultInfo;
import com.seltarix.icm.nczyxy.bean.TradeLog;

import java.util.List;

public class ReadCardOperatorImpl implements ReadCardOperator {

    /**
     * Static, so each construction replaces the context for all instances.
     */
    private static Context mContext;

    public ReadCardOperatorImpl(Context context) {
        ReadCardOperatorImpl.mContext = context;
    }


    @Override
    public float getBlanceResult(String apdu) {

        // The response text goes through unchanged; the float balance is whatever pbocProcess
        // parses from it.
        return pbocProcess.getBlanceResult(apdu);
    }

    @Override
    public CardHolderInfo getCardholderMessage(String apdu) {

        return pbocProcess.getCardholderMessage(apdu);
    }

    @Override
    public Boolean sendParseAID(String strTLV) {


        return null;
    }

    @Override
    public String getStateResult(String apdu) {


        // The state string, like the record list below, is produced by pbocProcess from the
        // response text as given.
        return pbocProcess.getStateResult(apdu);
    }

    @Override
    public List<TradeLog> getRecord(String apdu) {


        return pbocProcess.getRecord(apdu);
    }

    @Override
    public String sendWriteCardReqResult(String apdu) {


        return pbocProcess.sendWriteCardReqResult(apdu);
    }

    @Override
    public String sendWriteCardResultApdu(String apdu) {
        return null;
    }

    @Override
    public boolean externalAuth(String result) {
        return false;
    }

    /**
     * Control numbers come in two kinds, QC and subsidy, each with read, write and rollback
     * delegates below, all passing their argument to pbocProcess unchanged.
     */
    @Override
    public String getCQControlNumber(String apdu) {
        return pbocProcess.getQCContrlNo(apdu);
    }

    @Override
    public String getSubsidyControlNumber(String apdu) {
        return pbocProcess.getSubsidyContrlNo(apdu);
    }

    @Override
    public String getRandomNumber(String apdu) {
        // get8Random receives the response text, and its result is returned as the random number.
        return pbocProcess.get8Random(apdu);
    }

    @Override
    public boolean writeQCControlNo(String apdu) {
        return pbocProcess.writeQCControlNo(apdu);
    }

    @Override
    public boolean writeSubsidyControlNo(String apdu) {

        return pbocProcess.writeSubsidyControlNo(apdu);
    }

    @Override
    public boolean rollbackQCControlNo(String apdu) {
        return pbocProcess.rollbackQCControlNo(apdu);
    }

    @Override
    public boolean rollbackSubsidyControlNo(String apdu) {
        return pbocProcess.rollbackSubsidyControlNo(apdu);
    }

    @Override
    public boolean verifyCardPin() {


        // Takes no APDU; pbocProcess performs the PIN check and its boolean is returned.
        return pbocProcess.verifyCardPin();
    }

    @Override
    public String readCardValidity(String apdu) {


        return pbocProcess.readCardValidity(apdu);
    }

    @Override
    public ECLOADInitResultInfo getQCInitializeResult(String date, String time, String originalAmount, String originalContrlNo) {
        // The four arguments go to pbocProcess in the same order, and the ECLOADInitResultInfo it
        // builds is returned unchanged.
        return pbocProcess.getQCInitializeResult(date, time, originalAmount, originalContrlNo);
    }

    @Override
    public String getCardInsideNumber(String apdu) {
        return null;
    }

    @Override
    public String getDatafor15(String apdu) {
        return null;
    }

    @Override
    public String getAppManagementResp(String apdu) {
        return null;
    }

    @Override
    public Boolean writeCardPwd(String tag, String value) {
        // tag and value reach pbocProcess as a pair, and its Boolean is returned as is.
        return pbocProcess.writeCardPwd(tag, value);
    }

    @Override
    public Boolean writeCardCosumeLimit(String time, String limitSingle, String limitTotal) {

        // Passes the time and both limits in the same order.
        return pbocProcess.writeCardCosumeLimit(time, limitSingle, limitTotal);
    }

    @Override
    public String getCardSerialNo(String result) {
        // The serial number, consume count and deposit count are each extracted by pbocProcess
        // from the result string given to that method.
        return pbocProcess.getCardSerialNo(result);
    }


    @Override
    public String getConsumetimes(String result) {
        return pbocProcess.getConsumetimes(result);
    }

    @Override
    public String getDeposittimes(String result) {
        return pbocProcess.getDeposittimes(result);
    }

    @Override
    public String getUID(String apdu) {
        return null;
    }
}
