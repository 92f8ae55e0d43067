package com.seltarix.icm.hcelib.EDV3AppPack;

import android.nfc.cardemulation.HostApduService;
import com.seltarix.icm.hcelib.util.HandleData;
import com.seltarix.icm.hcelib.util.LogWriter;
import com.seltarix.icm.hcelib.util.UtilTool;
import com.seltarix.icm.nczyxy.HBApplication;
import javacard.framework.APDU;
import javacard.framework.CardRuntimeException;
import javacard.framework.ISOException;
import javacard.framework.Util;

/**
 * Card state lives in the public arrays: ramShort1[0] is the current directory's entry address in
 * MF, ramShort1[1] the current file and ramShort1[4] the directory left on the last move down. MF
 * is static, so every instance shares the same file image.
 */
public class EDV3App extends HostApduService {

    public static byte[] MF;
    public byte[] INS_save;
    public byte[] VarCurrentRec;
    public byte[] buffer;
    public byte[] ramByte;
    public short[] ramShort1;
    public byte OpenCard_flag;
    public byte cardLock;

    private String Now_atc = null;

    //apdu命令处理
    public void process(APDU apdu, byte fromFile) {
        byte cla0;
        byte ins;


        byte[] buffer = apdu.getBuffer();
        ins = buffer[1];     // INS
        cla0 = buffer[0];    // CLA
        // Each command starts with an empty response and status 9000. The catch blocks compare
        // against 9000 to tell whether the command failed.
        apdu.setsendbytesLen((short) 0, (short) 0);
        APDU.SW = (short) 0x9000;
        try {
            // Until the card is opened, only CLA 80 INS DF is accepted. Once it is open, that same
            // command is refused with 6A81, and so is every command while cardLock is 1.
            if (OpenCard_flag == (byte) 0) {
                if (ins == (byte) 0xDF && cla0 == (byte) 0x80) {
                    CMD_80DF(apdu);
                    return;
                }
                ISOException.throwIt((short) 0x6A81);
            }

            if (ins == (byte) 0xDF && cla0 == (byte) 0x80) {
                ISOException.throwIt((short) 0x6A81);
            }
            if (cardLock == 1) {    //card had been locked
                ISOException.throwIt((short) 0x6A81);
            }
            // ramByte[4] survives only into the command that directly follows INS 84. Any other
            // predecessor clears it.
            if (INS_save[0] != (byte) 0x84)
                ramByte[4] = 0;
            INS_save[0] = ins;
        } catch (CardRuntimeException icce) {
            if (APDU.SW != (short) 0x9000)
                ramByte[3] = 0;
            // With fromFile set, nothing is sent here and the caller handles the response.
            if (fromFile == 0)
                apdu.setOutgoingAndSend();
            return;
        }

        // Clearing the two low CLA bits lets variants dispatch alike, e.g. 0x83 becomes 0x80. It
        // is written back so the handlers see the masked CLA.
        byte zCla = (byte) (cla0 & (byte) 0xFC);
        buffer[0] = zCla;
        if (MF[ramShort1[0] + 2] == (byte) 0x38)    //分散文件系统的账户文件
        {
            try {
                // The low two bits of byte 7 of the current directory's entry limit the commands.
                // With 01, only A4, 84, 1E, 18, 16 and C0 pass, otherwise 6985. With 02, only A4,
                // 84, 16 and C0 pass, otherwise 9303.
                if (((byte) (MF[ramShort1[0] + 7] & 0x03) == 0x01) &&
                    (ins != (byte) 0xa4 && ins != (byte) 0x84 && ins != 0x1E && ins != 0x18 && ins != 0x16 && ins != (byte) 0xc0))
                {    //涉及到文件
                    ISOException.throwIt((short) 0x6985);
                }
                if (((byte) (MF[ramShort1[0] + 7] & 0x03) == 0x02) &&
                    (ins != (byte) 0xa4 && ins != (byte) 0x84 && ins != 0x16 && ins != (byte) 0xc0))
                {    //涉及到文件
                    ISOException.throwIt((short) 0x9303);
                }
                // ramByte[1] is kept only for CLA 00 INS C0. The finally below applies the same
                // rule to CLA 00 INS A4.
                if (!(ins == (byte) 0xC0 && zCla == (byte) 0x00))
                    ramByte[1] = 0;

                // The CLA 80 account commands run only when ramByte[5] has bits 06 both set, or
                // bit 01, or bit 08, or equals 10 once bit 08 is ignored. For example, 0x10 passes
                // and 0x04 does not.
                if (((ramByte[5] & (byte) 0x06) == 0x06) || ((ramByte[5] & (byte) 0x01) == (byte) 0x01)
                    || ((ramByte[5] & (byte) 0x08) == (byte) 0x08) || ((byte) (ramByte[5] & 0xF7) == 0x10)) {
                    switch (ins) {
                        case (byte) 0x88:
                            if (zCla == (byte) 0x80) {
                                CMD_8088(apdu);
                                return;
                            }
                            break;
                        case (byte) 0x50:
                            CMD_8050(apdu);
                            return;
                        case (byte) 0x52:
                            CMD_8052(apdu, fromFile);
                            return;
                        case (byte) 0x54:
                            CMD_8054(apdu);
                            return;
                        case (byte) 0x58:
                            CMD_8058(apdu);
                            return;
                        case (byte) 0x5A:
                            CMD_805A(apdu);
                            return;
                        case (byte) 0x5C:
                            CMD_805C(buffer, apdu, fromFile);
                            return;
                        default:
                            break;
                    }
                }
            } catch (CardRuntimeException icce) {
                if (APDU.SW != (short) 0x9000)
                    ramByte[3] = 0;
                if (fromFile == 0)
                    apdu.setOutgoingAndSend();
                return;
            }
        }

        try {
            switch (ins) {
                case (byte) 0x82:
                    CMD_0082(apdu);
                    return;
                case (byte) 0x84:    //get challenge
                    CMD_0084(apdu);
                    return;
                case (byte) 0x88:
                    if (zCla == (byte) 0x00) {
                        CMD_0088(apdu);
                        return;
                    }
                    // INS 88 with a CLA other than 00 is handled as INS 82.
                    CMD_0082(apdu);
                    return;

                case (byte) 0xA4:        //支持选择文件
                    CMD_00A4(buffer, apdu, fromFile);
                    return;

                case (byte) 0xB0:        //支持读二进文件
                    CMD_00B0(buffer, apdu, fromFile);
                    return;

                case (byte) 0xB2:        //支持读记录命令
                    CMD_00B2(buffer, apdu, fromFile);
                    return;

                case (byte) 0xC0:
                    CMD_00C0(apdu);
                    return;

                case (byte) 0xCA:        //支持获取数据
                    // CLA E0 clears ramByte[3] and is served by CMD_80F5. CLA 80 goes to CMD_80CA,
                    // and any other class gets 6E00.
                    if (zCla == (byte) 0xE0)
                        ramByte[3] = 0;

                    if (!(zCla == (byte) 0x80 || zCla == (byte) 0xE0))
                        ISOException.throwIt((short) 0x6e00);

                    if (zCla == (byte) 0x80)
                    {
                        CMD_80CA(apdu);
                        return;
                    }
                    CMD_80F5(apdu);
                    return;

                case (byte) 0xDC:    //update record 更新记录文件
                    if (zCla == (byte) 0x80) {
                        CMD_80DC(apdu);
                        return;
                    }
                    CMD_00DC(apdu);
                    return;
                case (byte) 0xD6:
                    CMD_00D6(apdu);
                    return;
                case (byte) 0xD4:
                    CMD_80D4(apdu);
                    return;
                case (byte) 0xe0:
                    CMD_80E0(apdu);
                    return;
                case (byte) 0xE2:        //支持追加记录
                    CMD_00E2(apdu);
                    return;

                case (byte) 0xee:
                    CMD_80EE(apdu);
                    return;
                case (byte) 0xF5:
                    CMD_80F5(apdu);
                    return;
                case 0x0002:
                    CMD_8002(apdu);
                    return;
                case 0x0008:
                    WriteMFdata(this);
                    return;

                case 0x000A:
                    CMD_800A(apdu);
                    return;

                case 0x0020: //Verify PIN
                    CMD_0020(apdu);
                    return;

                case 0x0024:
                    CMD_8424(apdu);
                    return;
                case 0x002A:
                    CMD_802A(apdu);
                    return;

                case 0x005E:
                    CMD_805E(apdu);
                    return;

                default:;
            }

            // INS 16, 18 and 1E are reachable only in an account directory that meets the same
            // ramByte[5] condition. Otherwise they end in 6D00.
            if (MF[ramShort1[0] + 2] == (byte) 0x38    //分散文件系统的账户文件
                && (((ramByte[5] & (byte) 0x06) == 0x06) || ((ramByte[5] & (byte) 0x01) == (byte) 0x01)
                || ((ramByte[5] & (byte) 0x08) == (byte) 0x08) || ((byte) (ramByte[5] & 0xF7) == 0x10))) {
                switch (ins) {

                    case 0x16:
                        CMD_8416(apdu);
                        return;

                    case 0x18:
                        CMD_8418(apdu);
                        return;

                    case 0x1E:
                        CMD_841E(apdu);
                        return;

                    default:;
                }
            }

            ISOException.throwIt((short) 0x6d00);
        } catch (CardRuntimeException icce) {
            // ramByte[3] survives an error only when the status is 61xx, 6Cxx or 6F00.
            if (APDU.SW != (short) 0x9000 && (short) (APDU.SW & (short) 0x7F00) != (short) 0x6100
                && (short) (APDU.SW & (short) 0x7F00) != (short) 0x6C00 && APDU.SW != (short) 0x6F00)
            {
                ramByte[3] = 0;
            }
            if (fromFile == 0)
                apdu.setOutgoingAndSend();
        } finally {
            if (!(ins == (byte) 0xA4 && zCla == (byte) 0x00))
                ramByte[1] = 0;
            // Apart from those, ramByte[3] is kept only after CLA 80 DC, CLA 80 CA or any INS 88.
            if (!(ins == (byte) 0xDC && zCla == (byte) 0x80) && !(ins == (byte) 0xCA && zCla == (byte) 0x80) && !(ins == (byte) 0x88))
                ramByte[3] = 0;
        }
    }

    public Boolean ATCIsBig() {
        //1.取缓存 最大ATC
        String MaxATC = null;
        try {
            MaxATC = UtilTool.isUpdateKey(HBApplication.mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //2.切换DF
        short addr = searchFileAddrByFID((short) 0xDF10, (byte) 0);

        if (addr != -1) {
            //IS DF10
        } else {
            return false;
        }

        //3.取
        byte sfi = 0x02;//EF
        byte atc_key_index = 0X01;
        // A nonzero RecFlag leaves the current file unchanged.
        addr = searchFileAddrBySFI(sfi, atc_key_index);
        if (addr == -1) {
            //error
            return false;
        }
        int datalenaddr = 12 + 6;

        int datalen = 2;
        byte[] ATC = new byte[2];
        // The ATC is the two bytes at addr+20. For example, addr 0x0100 reads MF[0x0114] and
        // MF[0x0115] as a four-digit hex string.
        int atcaddr = addr + datalenaddr + 2;
        System.arraycopy(MF, (short) atcaddr, ATC, 0, datalen);
        Now_atc = HandleData.bytesToHexString1(ATC);
        String Now_atc_tmp = Now_atc + "#";
        LogWriter.getInstance().print("____________________ updateATC =" + Now_atc_tmp + ",  " + Now_atc_tmp.substring(0, Now_atc_tmp.length() - 1));
        // The appended "#" is stripped again, so the value compared is Now_atc.
        if (UtilTool.isHexSrringBig(Now_atc_tmp.substring(0, Now_atc_tmp.length() - 1), MaxATC)) {
            //判断大于
            return true;
        } else {
            return false;
        }
    }

    //寻址
    public short searchFileAddrByFID(short fid, byte flag) {
        short FCP_Addr;
        byte IsFound;


        // The MF entry must sit at address 0 with FID 3F00, otherwise -1. With flag 0 it becomes
        // both the current and the previous directory.
        if (fid == (short) 0x3F00)
        {
            FCP_Addr = 0;
            if ((short) Util.getShort(MF, FCP_Addr) != (short) 0x3F00)
                return -1;
            if (flag == 0) {
                ramShort1[0] = FCP_Addr;
                ramShort1[4] = FCP_Addr;
            }
            return FCP_Addr;
        }
        // Asking for the current directory's own FID returns it unchanged. Flag 3 skips this check
        // and the file list, so it finds subdirectories only.
        if (flag != 3 && fid == Util.getShort(MF, ramShort1[0])) {    //search the current dir
            FCP_Addr = ramShort1[0];
            return FCP_Addr;
        }

        // Directory entries hold the first subdirectory at +32, the next sibling at +34 and the
        // first file at +38. File entries hold the next file at +16. An address of 0 ends each
        // list.
        FCP_Addr = Util.getShort(MF, (short) (ramShort1[0] + 32));    //search the subdirs
        IsFound = 0;
        if (FCP_Addr != (short) 0) {
            for (; ; FCP_Addr = Util.getShort(MF, (short) (FCP_Addr + 34))) {    //address shift here
                if (fid == Util.getShort(MF, FCP_Addr)) {
                    IsFound = 1;
                    break;
                }
                if (Util.getShort(MF, (short) (FCP_Addr + 34)) == (short) 0)
                    break;
            }
        }

        if ((IsFound == 0) && (flag != 3)) {
            FCP_Addr = Util.getShort(MF, (short) (ramShort1[0] + 38));    //是否存在子文件

            if (FCP_Addr != (short) 0) {
                for (; ; FCP_Addr = Util.getShort(MF, (short) (FCP_Addr + 16))) {    //address shift here
                    if (fid == Util.getShort(MF, FCP_Addr)) {
                        VarCurrentRec[0] = 0;
                        IsFound = 1;
                        break;
                    }
                    if (Util.getShort(MF, (short) (FCP_Addr + 16)) == (short) 0) {
                        IsFound = 0;
                        break;
                    }
                }
            }
        }
        if (IsFound == 0) {
            return -1;
        }

        if ((flag == 0) || (flag == 3)) {
            // Type bits 30 mark a directory. The old current directory is saved in ramShort1[4]
            // before the new one replaces it.
            if ((MF[FCP_Addr + 2] & 0x30) == 0x30) {    //是DF
                ramShort1[4] = ramShort1[0];
                ramShort1[0] = FCP_Addr;

            } else {                //是 FILE
                // A file becomes current only when the directory's byte 7 low bits are 00. If
                // MF[9] bit 0 is set, it must also have type bit 08 clear. In any other directory
                // a found file still yields -1 under flag 0.
                if ((byte) (MF[(short) (ramShort1[0] + 7)] & 0x03) == (byte) 0x00)
                {
                    if ((MF[9] & 0x01) == (byte) 0x00)
                    {
                        ramShort1[1] = FCP_Addr;
                    } else {
                        if ((MF[FCP_Addr + 2] & 0x08) == (byte) 0x00)
                        {
                            ramShort1[1] = FCP_Addr;
                        }

                    }
                } else {    //分散文件目录下的文件不要记录
                    return -1;
                }

            }
        }
        return FCP_Addr;
    }

    public short searchFileAddrBySFI(byte SFI1, byte RecFlag) {
        short FCP_Addr;
        // The record pointer resets even when no file matches.
        VarCurrentRec[0] = 0x00;
        FCP_Addr = Util.getShort(MF, (short) (ramShort1[0] + 38));
        if (FCP_Addr == (short) 0)
            return -1;

        if (MF[FCP_Addr + 7] != SFI1) {
            for (; ; ) {
                FCP_Addr = Util.getShort(MF, (short) (FCP_Addr + 16));
                if (FCP_Addr == (short) 0)
                    return -1;
                if (MF[FCP_Addr + 7] == SFI1)
                    break;
            }
        }
        // The file becomes current only when RecFlag is 0 and type bits 90 are clear.
        if ((RecFlag == 0) && ((byte) (MF[(short) (FCP_Addr + 2)] & 0x90) == (byte) 0x00)) {
            ramShort1[1] = FCP_Addr;
        }
        return FCP_Addr;
    }


}
