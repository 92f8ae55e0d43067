package com.seltarix.icm.hcelib.EDV3AppPack;

import android.content.Context;
import android.nfc.cardemulation.HostApduService;
import com.seltarix.icm.hcelib.activity.database.DBOftenMethod;
import com.seltarix.icm.hcelib.hce.CallbackAggregation;
import com.seltarix.icm.hcelib.hce.YJTHCEImpl;
import com.seltarix.icm.hcelib.hce.bean.hceCardKeyRequest;
import com.seltarix.icm.hcelib.util.LogWriter;
import com.seltarix.icm.nczyxy.HBApplication;
import javacard.framework.APDU;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.Util;

/**
 * 此类继承于HostApduService，是hce的service
 */
public class EDV3App extends HostApduService { // hce

    public byte[] MAC_BUF;
    public byte[] overDrawLimit;
    public byte[] machineNUM;
    public byte[] transSum;
    public byte[] init;
    public byte[] g_tradeFlag;
    public byte[] ZJB_Number;
    public boolean cmEP;

    public byte[] C9_Flag;

    public byte[] balance;
    public byte[] transNO;
    public byte[] dateandTime;
    public byte[] buffer;
    public static byte[] MF;
    public short[] ramShort;
    public byte[] capp_cache_num;
    private byte[] tokenKey;
    public byte[] Buf8052;
    public byte[] ramByte;
    public byte[] ramByte1;
    public short[] ramShort1;
    public byte OpenCard_flag;
    private Context mContext;

    /**
     * Success, like every error, is signalled by throwing ISOException, here with 0x9000. Nothing
     * after a throwIt call runs.
     */
    public void CMD_80DC(APDU apdu) {
        byte[] apduBuf = apdu.getBuffer();
        byte P1 = apduBuf[2];
        byte P2 = apduBuf[3];
        byte CLA = apduBuf[0];
        byte p3 = apduBuf[4];
        short reg_addr;

        if (CLA != (byte) 0 && CLA != (byte) 4 && CLA != (byte) 128) {
            ISOException.throwIt((short) 0x6E00);
        }

        // SFI is the top five bits of P2 and the low three bits select the mode. For example, P2 =
        // 0xBC gives SFI 0x17 and mode 4.
        byte SFI = (byte) ((P2 & 0xF8) >> 3);
        // Mode 4 (P1 is a record number) is allowed only when ramByte[5] masked with 0xF6 equals
        // 0x06 or C9_Flag[5] is 1. Otherwise only mode 0 (P1 matched against the record's first
        // byte) is allowed.
        if (((ramByte[5] & (byte) 0xF6) == (byte) 0x06) || (C9_Flag[5] == 1)) {
            if ((P2 & (byte) 0x07) != 4) {
                if ((P2 & (byte) 0x07) != 0) {
                    ISOException.throwIt((short) 0x6A86);// ERR_P1P2INCORRECT;
                }
            }
        } else {
            if ((P2 & (byte) 0x07) != 0) ISOException.throwIt((short) 0x6A86);// ERR_P1P2INCORRECT;
        }

        // p3 is a signed byte, so this rejects only lengths 0 and 1; lengths 0x80 to 0xFF are
        // negative and pass because bit 7 is set.
        if (p3 < (byte) 0x02 && (p3 & (byte) 0x80) == (byte) 0x00) {
            ISOException.throwIt((short) 0x6700);//ERR_WRONGLENGTH;
        }

        apdu.setIncomingAndReceive();

        // ramByte[3] must be 0x08 or 0x09. Each successful update sets it to 0x09, so updates can
        // be repeated.
        if ((ramByte[3] != (byte) 0x08) && (ramByte[3] != (byte) 0x09)) {
            ISOException.throwIt((short) 0x6901);// ERR_CMDNOTALLOWED;
        }
        if (((ramByte[5] & (byte) 0xF6) != (byte) 0x06) && (C9_Flag[5] != 1)) {
            reg_addr = searchFileAddrBySFI(SFI, (byte) 0x00);
            if (reg_addr == -1) {
                ISOException.throwIt((short) 0x6A82);// ERR_FILENOTFOUND;
            }
            if ((MF[(short) (reg_addr + 2)] & (byte) 0x07) != (byte) 0x04) {
                ISOException.throwIt((short) 0x6981);// ERR_BADFILETYPE;
            }
            ramByte[7] = SFI;
            ramByte[9] = P1;
            // Records are numbered from 1 up to the count byte at MF[reg_addr + 9]. The first
            // record whose first byte equals P1 is updated.
            for (byte k = (byte) 1; k <= MF[(short) (reg_addr + 9)]; k++) {
                short addr_buff = getRecordByRecNo(reg_addr, (short) k);
                if (addr_buff == -1) {
                    ISOException.throwIt((short) 0x6A83);// ERR_RECORDNOTFOUND;
                }
                if (ramByte[9] == MF[addr_buff]) {
                    ramShort[6] = (short) k;
                    // The unsigned length byte plus its two-byte header. For example, 0x1E gives
                    // 32.
                    ramShort[5] = (short) (((short) (MF[(short) (addr_buff + 1)]
                            & (short) 0xFF) + (short) 0x02)); // 记录长度
                    // A record whose third byte is 0x01 is refused before the write buffer is
                    // touched.
                    if (MF[(short) (2 + addr_buff)] == (byte) 0x01) {
                        ISOException.throwIt((short) 0x9407);
                    }
                    UPDATE_CAPP_WRBuffer(apduBuf);
                    ramByte[3] = (byte) 0x09;
                    ISOException.throwIt((short) 0x9000);
                    return;
                }
            }
            ISOException.throwIt((short) 0x6A83); //ERR_RECORDNOTFOUND;
        } else {
            // An SFI of 0 is replaced by 0x17 only in this mode.
            if (SFI == (byte) 0)
                SFI = (byte) 0x17;
            reg_addr = searchFileAddrBySFI(SFI, (byte) 0x00);
            if (reg_addr == -1) {
                ISOException.throwIt((short) 0x6A82);// ERR_FILENOTFOUND;
            }
            if ((MF[(short) (reg_addr + 2)] & (byte) 0x07) != (byte) 0x04) {
                ISOException.throwIt((short) 0x6981);// ERR_BADFILETYPE;
            }
            ramByte[7] = SFI;
            if (((byte) (P2 & (byte) 0x07)) == 0) {
                ramByte[9] = P1;
                for (byte k = (byte) 1; k <= MF[(short) (reg_addr + 9)]; k++) {
                    short addr_buff = getRecordByRecNo(reg_addr, (short) k);
                    if (addr_buff == -1) {
                        ISOException.throwIt((short) 0x6A83);// ERR_RECORDNOTFOUND;
                    }
                    if (ramByte[9] == MF[addr_buff]) {
                        ramShort[6] = (short) k;
                        // 取记录长度
                        ramShort[5] = (short) (((short) (MF[(short) (addr_buff + 1)]
                                & (short) 0xFF) + (short) 0x02));
                        if (MF[(short) (2 + addr_buff)] == (byte) 0x01) {
                            ISOException.throwIt((short) 0x9407);
                        }
                        UPDATE_CAPP_WRBuffer(apduBuf);
                        ramByte[3] = (byte) 0x09;
                        ISOException.throwIt((short) 0x9000);
                        return;
                    }
                }
                ISOException.throwIt((short) 0x6A83); //ERR_RECORDNOTFOUND;
            } else {
                // In mode 4, P1 is the record number itself, and the match byte is read from the
                // record instead.
                short addr_buff = getRecordByRecNo(reg_addr, (short) P1);
                if (addr_buff == -1) {
                    ISOException.throwIt((short) 0x6A83);// ERR_RECORDNOTFOUND;
                }
                ramByte[9] = MF[addr_buff];
                ramShort[6] = (short) P1;
                // 取记录长度
                ramShort[5] = (short) (((short) (MF[(short) (addr_buff + 1)]
                        & (short) 0xFF) + (short) 0x02));
                if (MF[(short) (2 + addr_buff)] == (byte) 0x01) {
                    ISOException.throwIt((short) 0x9407);
                }
                UPDATE_CAPP_WRBuffer(apduBuf);
                ramByte[3] = (byte) 0x09;
                ISOException.throwIt((short) 0x9000);
            }
        }
    }

    /**
     * Builds a 33-byte record in buffer[48..80]: 1+1+4+2+6+7+4+4+4 = 33 = 0x21. Each tag array
     * needs at least 4 bytes, and buffer needs at least 81.
     */
    public void PrepareSpecialDaily(byte[] tag81, byte[] tag82, byte[] tag83) {
        // 0x01异常类型时间
        buffer[48] = ramByte[0];
        buffer[49] = (byte) 0x01;
        // 0x02异常时交易余额
        Util.arrayCopyNonAtomic(balance, (short) 0, buffer, (short) 50, (short) 4);
        // 0x03终端交易序列计数器
        Util.arrayCopyNonAtomic(transNO, (short) 0, buffer, (short) 54, (short) 2);
        // 0x04终端机编号
        Util.arrayCopyNonAtomic(machineNUM, (short) 0, buffer, (short) 56, (short) 6);
        // 0x05交易日期时间
        Util.arrayCopyNonAtomic(dateandTime, (short) 0, buffer, (short) 62, (short) 7);
        // 0x81
        Util.arrayCopyNonAtomic(tag81, (short) 0, buffer, (short) 69, (short) 4);
        // 0x82
        Util.arrayCopyNonAtomic(tag82, (short) 0, buffer, (short) 73, (short) 4);
        // 0x83
        Util.arrayCopyNonAtomic(tag83, (short) 0, buffer, (short) 77, (short) 4);

        short reg_addr;
        reg_addr = searchFileAddrBySFI((byte) 0x14, (byte) 0x01);
        if (reg_addr == -1) {
            ISOException.throwIt((short) 0x6A82);// ERR_FILENOTFOUND;
        }

        appendCycRecord(reg_addr, buffer, (short) 48, (short) 0x21);
    }

    /**
     * CLA must be 0x80. P1 2 returns ramByte[3] and P1 1 returns ramByte1[1], one byte each; any
     * other P1 gives 0x6A86.
     */
    public void CMD_8088(APDU apdu) {
        byte[] apduBuf = apdu.getBuffer();
        if ((apduBuf[(short) 0]) != (byte) 0x80) {
            ISOException.throwIt((short) 0x6E00);
        }
        if (apduBuf[(short) 2] == 2) {
            apduBuf[(short) 0] = ramByte[3];
            apdu.setsendbytesLen((short) 0, (short) 1);
            ISOException.throwIt((short) 0x9000);
        } else if (apduBuf[(short) 2] == 1) {
            apduBuf[(short) 0] = ramByte1[1];
            apdu.setsendbytesLen((short) 0, (short) 1);
            ISOException.throwIt((short) 0x9000);
        } else {
            ISOException.throwIt((short) 0x6A86);
        }
    }

    public void creditForLoad(byte[] apduBuf, byte isEtc) {
        short reg_addr, recAddr;
        byte[] m_buf1 = new byte[8];
        reg_addr = Util.getShort(MF,
                (short) (ramShort1[0] + (short) 0x28));
        if ((apduBuf[(short) 2] != (byte) 0) || (apduBuf[(short) 3] != (byte) 0)) {
            ISOException.throwIt((short) 0x6A86);// ERR_P1P2INCORRECT;
        }
        // Lc must be 11: 7 bytes of date and time at offset 5, then 4 MAC bytes at offset 12.
        if ((short) (apduBuf[(short) 4] & (byte) 0xff) != (short) 0x0B) {
            ISOException.throwIt((short) 0x6700);// ERR_WRONGLENGTH;
        }
        // The credit runs only when ramByte[3] is 0x01; it is cleared to 0x00 at the end.
        if (ramByte[3] != 0x01) {
            ISOException.throwIt((short) 0x6901);// ERR_CMDNOTALLOWED;
        }
        Util.arrayFillNonAtomic(init, (short) 0, (short) 8, (byte) 0);
        Util.arrayCopyNonAtomic(apduBuf, (short) 5, dateandTime, (short) 0,
                (short) 7);
        Util.arrayCopyNonAtomic(apduBuf, (short) 12, MAC_BUF, (short) 8,
                (short) 4);
        Util.arrayCopyNonAtomic(transSum, (short) 0, buffer, (short) 6,
                (short) 4);
        buffer[(short) 10] = ramByte[0];
        Util.arrayCopyNonAtomic(machineNUM, (short) 0, buffer, (short) 11,
                (short) 6);
        Util.arrayCopyNonAtomic(dateandTime, (short) 0, buffer, (short) 17,
                (short) 7);
        // MAC input is buffer[6..23]: amount (4), ramByte[0] (1), machineNUM (6), dateandTime (7)
        // = 18 bytes. The result is compared with the received 4 bytes against MAC_BUF[0..3].
        DEA_MAC(init, buffer, (short) 6, (short) 18, (short) 0, (byte) 0x01);
        if (Util.arrayCompare(apduBuf, (short) 12, MAC_BUF, (short) 0,
                (short) 4) != (byte) 0) {
            // The transaction is committed before each throw. Otherwise the uncaught exception
            // would leave it open, and the counter and lock-bit changes would be rolled back.
            JCSystem.beginTransaction();
            if (MF[(short) (reg_addr + 6)] != (byte) 0x00) {
                if (DeduceCounter(reg_addr, (byte) 0x00) == 0x00) {
                    MF[(short) (ramShort1[0] + (short) 0x07)] |= (byte) 0x01;
                    JCSystem.commitTransaction();
                    ISOException.throwIt((short) 0x6985);// ERR_APPLOCK;
                }
            }
            JCSystem.commitTransaction();
            ISOException.throwIt((short) 0x9302);
        }
        short addr = Util.getShort(MF,
                (short) (ramShort1[0] + (short) 0x28 + (short) 0x0E));
        // A stored key address of -1 or -2 means none is cached. The key is then looked up by KID
        // 0x25 and the index that initTrans saved in ramByte[2].
        if ((addr == -1) || (addr == -2)) {
            addr = getRecordByKID((byte) 0x25, ramByte[2]);
            if ((addr == -1) || (addr == -2)) {
                ISOException.throwIt((short) 0x9403);// ERR_NOMATCHINGKEY;
            }
        }
        // 计算圈存过程密钥
        CalculateTACSESKEY(addr);
        // 记录圈存交易前的金额和交易序列号
        Util.arrayCopyNonAtomic(balance, (short) 0, buffer, (short) 0,
                (short) 4);
        Util.arrayCopyNonAtomic(transNO, (short) 0, buffer, (short) 4,
                (short) 2);
        // This second MAC covers buffer[0..23]: balance (4) and transNO (2), followed by the 18
        // bytes placed at offset 6 for the first check. Those bytes must not be changed in
        // between.
        DEA_MAC(init, buffer, (short) 0, (short) 24, (short) 0, (byte) 0x01);
        short tmp_cc;
        // The counter is incremented only after the MAC, so the MAC uses the old value. The short
        // cast wraps 0xFFFF to 0x0000 when the two bytes are written back.
        tmp_cc = (short) (Util.getShort(transNO, (short) 0) + 1);
        Util.setShort(transNO, (short) 0, tmp_cc);
        if (isEtc != (byte) 0x02) {
            JCSystem.beginTransaction();
            RestoreCounter(reg_addr, (byte) 0x00);
            // 计算圈存MAC2并写记录、详单
            {
                api_AppendHLHTDetail();
                GetEDEPETBalance(ramByte[(short) 6], (byte) 0x01,
                        (byte) 0x01);
                ProduceTransProof(init, (short) 0, MAC_BUF, (short) 0);
            }
            addr = Util.getShort(MF, (short) (ramShort1[0] + 0x28 + 0x04));
            if (addr == -1) {
                JCSystem.commitTransaction();
                ISOException.throwIt((short) 0x6A82);// ERR_FILENOTFOUND;
            }
            // When ramByte[6] is 0x00 the whole 20-byte record is rewritten. Otherwise only its
            // last 12 bytes are rewritten and the first 8 are kept.
            recAddr = (short) (addr + (short) 0x12); //+recNo+recLen
            //刷新记录...
            if(ramByte[6] == (byte)0x00)
                Util.arrayCopy(buffer, (short) 0, MF, (short) (recAddr), (short) 20);
            else
                Util.arrayCopy(buffer, (short) 8, MF, (short) (recAddr + (short) 8), (short) 12);
            //刷新余额
            if(ramByte[6] == (byte)0x00)
            {
                // The 4 balance bytes are padded to one 8-byte block with 0x80 and three zeros
                // before encryption.
                Util.arrayCopyNonAtomic(balance, (short) 0, m_buf1, (short) 0, (short) 4);
                m_buf1[4] = (byte)0x80;
                Util.arrayFillNonAtomic(m_buf1, (short) 5, (short) 3, (byte) 0);
                DEA_Encrypt_tran(m_buf1,(short)0,(short)8,tokenKey,(short)0,(short)0);
                updataSQL("Balance", m_buf1);
            }
            JCSystem.commitTransaction();
        } else {
            RestoreCounter(reg_addr, (byte) 0x00);

            addr = Util.getShort(MF, (short) (ramShort1[0] + 0x28 + 0x04));
            if (addr == -1) {
                ISOException.throwIt((short) 0x6A82);// ERR_FILENOTFOUND;
            }
            //记录记录文件端口-电子存折中
            Buf8052[0] = (byte)0x01;
            Buf8052[1] = (byte)0x00;
            Buf8052[2] = (byte)(addr >> (byte) 8);
            Buf8052[3] = (byte)(addr);
            Buf8052[4] = ramByte[0];
            Util.arrayCopyNonAtomic(transNO, (short) (0), Buf8052, (short) (5), (short) (2));
            Buf8052[7] = (byte)(0x01);
            Util.arrayCopyNonAtomic(init, (short) (0), Buf8052, (short) (8), (short) (4));
            Util.arrayCopyNonAtomic(MAC_BUF, (short) (0), Buf8052, (short) (12), (short)(4));
            Util.arrayCopyNonAtomic(transNO, (short) (0), Buf8052, (short) (16), (short) (2));
            Util.arrayCopyNonAtomic(balance, (short) (0), Buf8052, (short) (18), (short) (4));
            //记录记录文件端口-圈存交易明细文件中
            reg_addr = Util.getShort(MF, (short) (ramShort1[0] + 0x28 + 0x0A));
            if (reg_addr == -1) {
                // Only this error path clears ramByte[3] before throwing.
                ramByte[3] = 0x00;
                ISOException.throwIt((short) 0x6A82);// ERR_FILENOTFOUND;
            }
            Buf8052[23] = (byte)(reg_addr >> (byte)8);
            Buf8052[24] = (byte)(reg_addr);
            Util.arrayCopyNonAtomic(transNO, (short) (0), Buf8052, (short) (25), (short) (2));
            // Detail record: 2 + 3 + 4 + 1 + 6 + 7 = 23 bytes at offsets 25..47, the length
            // appended by AirProcess8052.
            Util.arrayCopyNonAtomic(overDrawLimit, (short) 1, Buf8052, (short) (27), (short) 3);
            Util.arrayCopyNonAtomic(transSum, (short) 0, Buf8052, (short) 30, (short) 4);
            Buf8052[34] = ramByte[0];
            Util.arrayCopyNonAtomic(machineNUM, (short) 0, Buf8052, (short) 35, (short) 6);
            Util.arrayCopyNonAtomic(dateandTime, (short) 0, Buf8052, (short) 41, (short) 0x07);
            // 圈存金额密文更新
            Util.arrayCopyNonAtomic(balance, (short) 0, m_buf1, (short) 0, (short) 4);
            m_buf1[(short) 4] = (byte) 0x80;
            Util.arrayFillNonAtomic(m_buf1, (short) 5, (short) 3, (byte) 0);
            DEA_Encrypt_tran(m_buf1, (short) 0, (short)8, tokenKey, (short) 0, (short) 0);
            Util.arrayCopyNonAtomic(m_buf1, (short) (0), Buf8052, (short) 48, (short) 8);
            // The second flag byte is set last, after every field is filled. AirProcess8052 acts
            // only when both flags are 0x01, so it never reads a half-built buffer.
            Buf8052[1] = (byte)0x01;
        }
        ramByte[3] = 0x00;
        Util.arrayCopyNonAtomic(MAC_BUF, (short) 0, apduBuf, (short) 0,
                (short) 4);
    }

    /*
     * @AirProcess：扫码圈存需要进行的特殊处理
     * @return:true:有扫码圈存存在 false：不存在扫码圈存
     */
    public boolean AirProcess8052() {
        byte[] cnt = new byte[8];
        short ret = 0x00;
        if((Buf8052[1] == (byte)0x01)&&(Buf8052[0] == (byte)0x01)){
            JCSystem.beginTransaction();
            ret = Util.getShort(Buf8052, (short) (2 + 21));
            appendCycRecord(ret, Buf8052, (short) (23 + 2), (short) 23);
            // 更新相关文件记录
            ret = Util.getShort(Buf8052, (short) (2));
            ret = (short) (ret + 0x12); //18  _recLen+recNo+recLen+FileCR+TransCounter
            // The 12 bytes at 4..15 go to record offset 8, the counter to offset 2, and the
            // balance to offset 4. This rebuilds the same 20-byte record that the non-deferred
            // path writes.
            Util.arrayCopy(Buf8052, (short) 4, MF, (short) (ret + 0x08), (short) 12);
            Util.arrayCopy(Buf8052, (short) (0x10), MF, (short) (ret + 0x02), (short) 2);
            Util.arrayCopy(Buf8052, (short) (0x12), MF, (short) (ret + 0x04), (short) 4);
            Util.arrayCopyNonAtomic(Buf8052, (short) (48), cnt, (short) (0), (short) (8));
            saveInEnd();
            if(ramByte[6] == (byte)0x00)
                updataSQL("Balance", cnt);
            // The flags are cleared inside the transaction, before commit, so the staged data is
            // applied once.
            Buf8052[1] = (byte)0x00;
            Buf8052[0] = (byte)0x00;
            JCSystem.commitTransaction();
            return true;
        }
        return false;
    }

    public short initTrans(byte[] cmdData) {
        byte tag=0;
        byte subTag=0;

        // cmdData is the raw APDU: P1 selects the transaction type, P2 is the sub-type, and byte 5
        // is the key index.
        tag=cmdData[2];
        subTag=cmdData[3];
        //保存密钥索引
        ramByte[2]=cmdData[5];

        // Type 0x04 carries no amount, so machineNUM starts at offset 6 instead of 10.
        if (tag != (byte) 0x04) {
            Util.arrayCopyNonAtomic(cmdData, (short) 6, transSum, (short) 0, (short) 4);
            Util.arrayCopyNonAtomic(cmdData, (short) 10, machineNUM, (short) 0, (short) 6);
        } else
        {
            Util.arrayCopyNonAtomic(cmdData, (short) 6, machineNUM, (short) 0,
                    (short) 6);
        }
        ramShort[1] = Util.getShort(MF, (short) (ramShort1[0] + (short) 0x28 + (short) 0x08));

        if ((ramShort[1] == -1)) {
            ISOException.throwIt((short) 0x6A82);// ERR_FILENOTFOUND;
        }
        if (Util.getShort(MF, (short) (ramShort1[0] + (short) 0x28 + (short) 0x04)) == -1) {
            ISOException.throwIt((short) 0x6A82);// ERR_FILENOTFOUND;
        }
        // Skips the 0x12-byte header. Sub-type 0x02 advances 4 more bytes.
        ramShort[1] += (short) 0x12; //_recLen+recNo+recLen+FileCR+TransCounter
        if (subTag == (byte) 0x02) {
            ramShort[1] += (short) 0x04;
        }
        // init is zeroed before every initialisation and reused by the MAC steps that follow.
        Util.arrayFillNonAtomic(init, (short) 0, (short) 8, (byte) 0);
        switch (tag) {
            case (byte) 0x00:
                /**
                 * 由CLOUDNO向云平台申请下载圈存密钥
                 */
            {
                hceCardKeyRequest mHceCardKeyRequest = new hceCardKeyRequest();
                mHceCardKeyRequest.setATC(EDV3APPFactory.getQuancunUpdateATC(HBApplication.getInstance(),mContext));
                if(mContext == null) {
                    try {
                        mHceCardKeyRequest.setCLOUDNO(DBOftenMethod.quertyDBData(this,"CLOUDNO").toLowerCase());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    try {
                        mHceCardKeyRequest.setCLOUDNO(DBOftenMethod.quertyDBData(this,"CLOUDNO").toLowerCase());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mHceCardKeyRequest.setORGID(HBApplication.getOrgId());
                Thread thread =new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        YJTHCEImpl.getInstance().hceCardQuancunKey(HBApplication.getInstance(),HBApplication.getInstance().mContext,mHceCardKeyRequest,new HceCardKeyCallBack());
                    }
                };
                thread.start();
                try {
                    //子线程插队执行完毕才回到主线程
                    thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                IntializeLoad(cmdData);
            }
            return 0x10;
            case (byte) 0x07:
                if (cmEP) {
                    IntializeUpdate(cmdData);
                    return 0x13;
                }
                ISOException.throwIt((short) 0x6A86);// ERR_P1P2INCORRECT;
            case (byte) 0x04:
                if (!cmEP) {
                    IntializeUpdate(cmdData);
                    return 0x13;
                }
                ISOException.throwIt((short) 0x6A86);// ERR_P1P2INCORRECT;
            case (byte) 0x01:
                IntializePurchase(cmdData);
                break;
            case (byte) 0x03:
                IntializeCAPP(cmdData);
                capp_cache_num[0] = 0;
                break;
            case (byte) 0x02:
                IntializeWithdraw(cmdData);
                break;
            case (byte) 0x05:
                IntializeUnload(cmdData);
                return 0x10;
            default:
                ISOException.throwIt((short) 0x6A86);// ERR_P1P2INCORRECT;
                return 0;
        }
        return 0x0F;
    }
    /**
     * Records the outcome of the key download started in initTrans.
     */
    class HceCardKeyCallBack implements CallbackAggregation.DataCallBack {
        @Override
        public void onSuccess(String result) {
            LogWriter.getInstance().print("5.6hce圈存密钥下载回调onSuccess ------ result = " + result);
            hasDownloadQuancunKey = true;
        }
        @Override
        public void onFailure(int code, String errorMsg) {
            LogWriter.getInstance().print("5.6hce圈存密钥下载回调onFailure------ errorMsg = " + errorMsg);
            hasDownloadQuancunKey = false;
        }
    }

    public void CMD_00C0(APDU apdu) {
        // Refused when the byte at offset 2 is 0x38 and the low two bits at offset 7 are 0b10.
        if (((MF[(short) (ramShort1[0] + (short) 0x02)] & (byte) 0xFF) == (byte) 0x38)
                && ((MF[(short) (ramShort1[0] + (short) 0x07)] & (byte) 0x03) == (byte) 0x02)) {
            ISOException.throwIt((short) 0x9303);// ERR_APPLOCKED;
        }
        byte[] apduBuf = apdu.getBuffer();
        if (apduBuf[(short) 0] != (byte) 0x00)
            ISOException.throwIt((short) 0x6E00);
        if (apduBuf[(short) 2] != (byte) 0x00 || apduBuf[(short) 3] != (byte) 0x00)
            ISOException.throwIt((short) 0x6A86);// ERR_P1P2INCORRECT;
        if (ramByte[1] == (byte) 0)
            ISOException.throwIt((short) 0x6F00);// ERR_NOCACHEDATA;
        // Clearing the flag makes the cached response readable only once.
        ramByte[1] = 0;
        // Sends the length byte plus a 2-byte header. For example, buffer[1] = 0x1C sends 30
        // bytes; the mask wraps 0xFE to 0 and 0xFF to 1.
        short len = (short) (((short) buffer[(short) 1] + (short) 0x02) & (short) 0xFF);
        System.arraycopy(buffer, (short) 0, apduBuf, (short) 0, len);
        apdu.setsendbytesLen((short) 0, len);
        ISOException.throwIt((short) 0x9000);
    }


    public void CMD_80DF(APDU apdu) {
        byte[] apduBuf = apdu.getBuffer();
        byte p1 = apduBuf[2];
        byte p2 = apduBuf[3];
        byte p3 = apduBuf[4];
        if (p1 != (byte) 0 || p2 != (byte) 0) {
            ISOException.throwIt((short) 0x6A86);// ERR_P1P2INCORRECT;
        }
        if (p3 != (byte) 0) {
            ISOException.throwIt((short) 0x6700);//ERR_WRONGLENGTH;
        }
        apdu.setIncomingAndReceive();
        // Lc must be 0; the command only sets the flag.
        OpenCard_flag = 0x01;
        ISOException.throwIt((short) 0x9000);
    }


    public void CMD_8002(APDU apdu) {
        byte[] apduBuf = apdu.getBuffer();
        byte CLA = apduBuf[0];
        byte p1 = apduBuf[2];
        byte p2 = apduBuf[3];
        byte p3 = apduBuf[4];

        if (CLA != (byte) 0x80)
            ISOException.throwIt((short) 0x6E00);
        if (p1 != (byte) 0 || p2 != (byte) 0) {
            ISOException.throwIt((short) 0x6A86);// ERR_P1P2INCORRECT;
        }
        if (p3 != (byte) 10) {
            ISOException.throwIt((short) 0x6700);//ERR_WRONGLENGTH;
        }

        apdu.setIncomingAndReceive();

        // Bit 2 of MF[9] must be set. For example, 0x04 passes and 0x03 fails.
        if ((byte) ((MF[9]) >> 2 & 0x01) != 1) {
            ISOException.throwIt((short) 0x6982);
        }
        // All 10 bytes are stored, but CMD_80CA and api_getMAC1Offline use only bytes 1..9.
        Util.arrayCopy(apduBuf, (short) (5), ZJB_Number, (short) 0x00, (short) 10); //ZJB_Number
        ISOException.throwIt((short) 0x9000);
    }

    public final byte[] Version_inf;

    public void CMD_80CA(APDU apdu) {
        byte[] apduBuf = apdu.getBuffer();
        byte p1 = apduBuf[2];
        byte p2 = apduBuf[3];
        byte p3 = apduBuf[4];
        // P1P2 9F7D returns the 6-byte version data; Le may be 0 or 6.
        if (p1 == (byte) 0x9F && p2 == (byte) 0x7D) {
            if (p3 != 0 && p3 != 6) {
                ISOException.throwIt((short) 0x6700);//ERR_WRONGLENGTH;
            }
            Util.arrayCopy(Version_inf, (short) (0), apduBuf, (short) 0, (short) 6);
            apdu.setsendbytesLen((short) 0, (short) 6);
        } else {
            // The flag stays 0 unless the 9 bytes are actually returned.
            g_tradeFlag[0] = 0;
            if (p1 != (byte) 0 || p2 != (byte) 0)
                ISOException.throwIt((short) 0x6A86);// ERR_P1P2INCORRECT;
            if (p3 != 9)
                ISOException.throwIt((short) 0x6700);//ERR_WRONGLENGTH;
            /*获取ZJB号码*/
            Util.arrayCopy(ZJB_Number, (short) 1, apduBuf, (short) 0, (short) 9);
            apdu.setsendbytesLen((short) 0, (short) 9);
            g_tradeFlag[0] = 1;
        }
        ISOException.throwIt((short) 0x9000);
    }

    public void api_getMAC1Offline() {
        Util.arrayCopyNonAtomic(transSum, (short) 0, buffer, (short) 0, (short) 4);
        buffer[(short) 4] = ramByte[0];
        Util.arrayCopyNonAtomic(machineNUM, (short) 0, buffer, (short) 5, (short) 6);
        Util.arrayCopyNonAtomic(dateandTime, (short) 0, buffer, (short) 11, (short) 7);
        Util.arrayCopyNonAtomic(ZJB_Number, (short) 1, buffer, (short) 18, (short) 9);
        // MAC input is buffer[0..26]: 4 + 1 + 6 + 7 + 9 = 27 bytes. This overwrites the start of
        // buffer.
        DEA_MAC(init, buffer, (short) 0, (short) 27, (short) 0, (byte) 0x01);
    }

}
