package com.seltarix.icm.hcelib.EDV3AppPack;
import android.nfc.cardemulation.HostApduService;
import javacard.framework.APDU;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.Util;

public class EDV3App extends HostApduService {
    public static byte[] MF;
    public byte[] MAC_BUF;
    public byte[] SESKEY;
    public byte[] VarCurrentRec;
    public byte[] buffer;
    public boolean cmEP;
    public short[] gLength;
    public byte[] init;
    public byte[] ramByte;
    public short[] ramShort1;


    public void CMD_8424(APDU apdu) {
        byte[] tempBuf = apdu.getBuffer();
        if (!(tempBuf[ISO7816.OFFSET_CLA] == (byte) 0x84)) {
            ISOException.throwIt((short) 0x6E00);
        }

        if (!(tempBuf[ISO7816.OFFSET_P1] == 0x00 && tempBuf[ISO7816.OFFSET_P2] == 0x00)) {
            ISOException.throwIt((short) 0x6A86);
        }

        if (tempBuf[ISO7816.OFFSET_LC] != (byte) 12) {
            ISOException.throwIt((short) 0x6700);
        }
        apdu.setIncomingAndReceive();
        short keyRecstart = getRecordByKID((byte) 58, (byte) 0);
        if (keyRecstart == (short) -1 || keyRecstart == (short) -2) {
            ISOException.throwIt((short) 0x9403);
        }
        if ((MF[(short) (keyRecstart + 5)] & 0x0f) != 0x00) {
            ISOException.throwIt((short) 0x6985);
        }
        if (ramByte[4] != (byte) 0x01) {
            ISOException.throwIt((short) 0x6984);
        }

        JCSystem.beginTransaction();
        short pinRecstart = 0x00;
        if ((byte) (ramByte[5] & (byte) ~(byte) 0x09) == 0x10) {
            pinRecstart = getRecordByKID((byte) 55, (byte) 2);
        } else {
            pinRecstart = getRecordByKID((byte) 55, (byte) 0);
        }
        if (pinRecstart == (short) -1) {
            pinRecstart = getRecordByKID((byte) 55, (byte) 1);
            if (pinRecstart == (short) -1) {
                JCSystem.commitTransaction();
                ISOException.throwIt((short) 0x9403);
            }
        } else if (pinRecstart == (short) -2) {
            JCSystem.commitTransaction();
            ISOException.throwIt((short) 0x6A82);
        }

        boolean macResult = verifyMACforPINUnblock(tempBuf, pinRecstart, (byte) 0x03);
        if (macResult) {
            ;
        } else {
            JCSystem.commitTransaction();
            ISOException.throwIt((short) 0x6988);
        }
        DEA_Encrypt(tempBuf, (short) ISO7816.OFFSET_CDATA, (short) (tempBuf[ISO7816.OFFSET_LC] - 4), pinRecstart, (short) 1);

        if (!((byte) 2 <= tempBuf[ISO7816.OFFSET_CDATA] && tempBuf[ISO7816.OFFSET_CDATA] <= (byte) 6)) {
            JCSystem.commitTransaction();
            ISOException.throwIt((short) 0x6700);
        }

        if (checkNC(tempBuf, (short) 6, (short) tempBuf[ISO7816.OFFSET_CDATA])) {
            ;
        } else {
            JCSystem.commitTransaction();
            ISOException.throwIt((short) 0x6A80);
        }

        // pad the decrypted PIN with 0xFF up to 8 bytes
        for (byte ii = tempBuf[ISO7816.OFFSET_CDATA]; ii < 8; ii++) {
            tempBuf[ii + 6] = (byte) 0xff;
        }

        if (Util.arrayCompare(MF, (short) (keyRecstart + 0x07), tempBuf, (short) 6, (short) 8) == 0) {
            if (((MF[(short) (keyRecstart + 0x05)] >> 4) & 0x0f) != (MF[(short) (keyRecstart + 0x05)] & 0x0f)) {
                MF[(short) (keyRecstart + 0x05)] = (byte) ((MF[(short) (keyRecstart + 0x05)] & 0xf0) |
                        ((MF[(short) (keyRecstart + 0x05)] >> 4) & 0x0f));
            }
            if (((MF[(short) (pinRecstart + 0x05)] >> 4) & 0x0f) != (MF[(short) (pinRecstart + 0x05)] & 0x0f)) {
                MF[(short) (pinRecstart + 0x05)] = (byte) ((MF[(short) (pinRecstart + 0x05)] & 0xf0) |
                        ((MF[(short) (pinRecstart + 0x05)] >> 4) & 0x0f));
            }
        } else {
            MF[(short) (keyRecstart + 0x05)] = (byte) (MF[(short) (keyRecstart + 0x05)] & 0xf0);
            if ((MF[(short) (pinRecstart + 0x05)] & 0x0f) > 0) {
                MF[(short) (pinRecstart + 0x05)]--;
            }
            if ((MF[(short) (pinRecstart + 0x05)] & 0x0f) == 0) {
                MF[(short) (ramShort1[0] + 0x07)] = (byte) (MF[(short) (ramShort1[0] + 0x07)] & 0xfc);
                MF[(short) (ramShort1[0] + 0x07)] = (byte) (MF[(short) (ramShort1[0] + 0x07)] | 0x02);
                JCSystem.commitTransaction();
                ISOException.throwIt((short) 0x9303);
            } else {
                JCSystem.commitTransaction();
                ISOException.throwIt((short) 0x6988);
            }
        }
        JCSystem.commitTransaction();
        ISOException.throwIt((short) 0x9000);
    }


    public void CalculateSESKEY(short keystart) {
        short offset = (short) (keystart + (short) 7);
        for (short i = 0; i < (short) 8; ++i) {
            SESKEY[i] = (byte) (MF[(short) (offset + i)] ^ MF[(short) (offset + 8 + i)]);
        }
    }


    public void CMD_805E(APDU apdu) {
        byte[] tempBuf = apdu.getBuffer();
        short kid = 0x00;
        short recstart = 0x00;
        if (!(tempBuf[ISO7816.OFFSET_CLA] == (byte) 0x80)) {
            ISOException.throwIt((short) 0x6E00);
        }

        if (!((tempBuf[ISO7816.OFFSET_P1] == 0x00 || tempBuf[ISO7816.OFFSET_P1] == 0x01)
                && tempBuf[ISO7816.OFFSET_P2] == 0x00)) {
            ISOException.throwIt((short) 0x6A86);
        }

        short lc = (short) (tempBuf[ISO7816.OFFSET_LC] & (short) 0xff);

        if (tempBuf[ISO7816.OFFSET_P1] == 0x00) {
            if (!((byte) 6 <= (byte) lc && (byte) lc <= (byte) 10)) {
                ISOException.throwIt((short) 0x6700);
            }
            apdu.setIncomingAndReceive();

            if ((byte) (ramByte[5] & (byte) ~(byte) 0x09) == 0x10) {
                recstart = getRecordByKID((byte) 56, (byte) 3);
            } else {
                recstart = getRecordByKID((byte) 56, (byte) 0);
            }

            if (recstart == (short) -1 || recstart == (short) -2) {
                recstart = getRecordByKID((byte) 56, (byte) 1);
            }
            if (recstart == (short) -1) {
                ISOException.throwIt((short) 0x6A88);
            } else if (recstart == (short) -2) {
                ISOException.throwIt((short) 0x6A82);
            }
            CalculateSESKEY(recstart);
            Util.arrayFillNonAtomic(init, (short) 0, (short) 8, (byte) 0x00);
            DEA_MAC(init, tempBuf, (short) ISO7816.OFFSET_CDATA, (short) (lc - 4), recstart, (byte) 0x01);
            JCSystem.beginTransaction();

            if ((Util.arrayCompare(tempBuf, (short) (5 + (short) lc - 4), MAC_BUF, (short) 0, (short) 4)) == 0) {
                if (((MF[(short) (recstart + 0x05)] >> 4) & 0x0f) != (MF[(short) (recstart + 0x05)] & 0x0f)) {
                    MF[(short) (recstart + 5)] = (byte) ((MF[(short) (recstart + 5)] & 0xf0) | ((MF[(short) (recstart + 5)] >> 4) & 0x0f));
                }
            } else {
                if ((MF[(short) (recstart + 5)] & 0x0f) > 0) {
                    MF[(short) (recstart + 5)]--;
                }
                if (MF[(short) (ramShort1[0] + 2)] == 0x30) {
                    JCSystem.commitTransaction();
                    ISOException.throwIt((short) 0x6988);
                }
                if ((MF[(short) (recstart + 5)] & 0x0f) == 0) {
                    MF[(short) (ramShort1[0] + 0x07)] = (byte) (MF[(short) (ramShort1[0] + 0x07)] & 0xfc);
                    MF[(short) (ramShort1[0] + 0x07)] = (byte) (MF[(short) (ramShort1[0] + 0x07)] | 0x02);
                    JCSystem.commitTransaction();
                    ISOException.throwIt((short) 0x9303);
                }
                JCSystem.commitTransaction();
                ISOException.throwIt((short) 0x6988);
            }
            lc = (short) (lc - 4);
            if (!((byte) 2 <= lc && lc <= (byte) 6)) {
                JCSystem.commitTransaction();
                ISOException.throwIt((short) 0x6700);
            }

            byte lcc = (byte) lc;
            if (checkNC(tempBuf, (short) 5, (short) lcc)) {
                ;
            } else {
                JCSystem.commitTransaction();
                ISOException.throwIt((short) 0x6A80);
            }
            kid = getRecordByKID((byte) 58, (byte) 0);
            if (kid == (short) -1) {
                JCSystem.commitTransaction();
                ISOException.throwIt((short) 0x9403);
            }
            while (lcc < 8) {
                tempBuf[5 + lcc] = (byte) 0xff;
                lcc++;
            }
            Util.arrayCopy(tempBuf, (short) (5), MF, (short) (kid + 0x07), (short) 8);
            MF[(short) (kid + 0x05)] = (byte) ((MF[(short) (kid + 0x05)] & 0xf0) | ((MF[(short) (kid + 0x05)] & 0xf0) >> 4));
            JCSystem.commitTransaction();
            ISOException.throwIt((short) 0x9000);
        } else {
            if (!((byte) 5 <= tempBuf[ISO7816.OFFSET_LC] && tempBuf[ISO7816.OFFSET_LC] <= (byte) 13)) {
                ISOException.throwIt((short) 0x6700);
            }
            apdu.setIncomingAndReceive();

            kid = getRecordByKID((byte) 58, tempBuf[ISO7816.OFFSET_P2]);
            if (kid == (short) -1) {
                ISOException.throwIt((short) 0x6A88);
            } else if (kid == (short) -2) {
                ISOException.throwIt((short) 0x6A82);
            }
            if ((MF[(short) (kid + 5)] & 0x0f) == 0) {
                ISOException.throwIt((short) 0x6983);
            }
            // old PIN and new PIN are separated by a 0xFF byte
            byte oldPinLength = 0;
            while (oldPinLength < lc && tempBuf[5 + oldPinLength] != (byte) 0xff) {
                oldPinLength++;
            }
            if (!(oldPinLength < (short) (lc - 1) && (byte) 2 <= oldPinLength)) {
                ISOException.throwIt((short) 0x6A80);
            }
            if ((byte) 2 <= oldPinLength && oldPinLength <= (byte) 6) {
                ;
            } else {
                ISOException.throwIt((short) 0x6A80);
            }

            if (checkNC(tempBuf, (short) 5, (short) oldPinLength)) {
                ;
            } else {
                ISOException.throwIt((short) 0x6A80);
            }

            byte newPinLength = (byte) (lc - oldPinLength - 1);
            if (!((byte) 2 <= newPinLength && newPinLength <= (byte) 6)) {
                ISOException.throwIt((short) 0x6A80);
            }

            short newPinStart = (short) (5 + oldPinLength + 1);
            if (checkNC(tempBuf, (short) (byte) newPinStart, (short) newPinLength)) {
                ;
            } else {
                ISOException.throwIt((short) 0x6A80);
            }
            cheakPIN(kid, tempBuf, (byte) 0x05, oldPinLength);
            JCSystem.beginTransaction();

            while (newPinLength < 8) {
                tempBuf[(short) (newPinStart + newPinLength)] = (byte) 0xff;
                newPinLength++;
            }
            Util.arrayCopy(tempBuf, newPinStart, MF, (short) (kid + 0x07), (short) 0x08);

            MF[(short) (kid + 5)] = (byte) (((MF[(short) (kid + 5)] & 0xf0) | ((MF[(short) (kid + 5)] & 0xf0) >> 4)));
            JCSystem.commitTransaction();
            ISOException.throwIt((short) 0x9000);
        }
    }


    public void CMD_0088(APDU apdu) {
        byte[] tempBuf = apdu.getBuffer();
        short paddingNo = 0x00;
        short keyRecstart = 0x00;
        if (!(tempBuf[ISO7816.OFFSET_CLA] == 0x00)) {
            ISOException.throwIt((short) 0x6E00);
        }

        if (!(tempBuf[ISO7816.OFFSET_P1] == 0x00)) {
            ISOException.throwIt((short) 0x6A86);
        }

        if (tempBuf[ISO7816.OFFSET_LC] == 0x00) {
            ISOException.throwIt((short) 0x6700);
        }

        if ((byte) (tempBuf[ISO7816.OFFSET_LC] & (byte) 0x80) == (byte) 0x80) {
            if ((tempBuf[ISO7816.OFFSET_LC] & (byte) 0x7f) > 0x70) {
                ISOException.throwIt((short) 0x6700);
            }
        }
        apdu.setIncomingAndReceive();

        // pad the data to a multiple of 8 bytes with 0x80 followed by zeros
        paddingNo = (short) ((tempBuf[ISO7816.OFFSET_LC] & (short) 0x00ff) % 8);
        if (paddingNo != 0x00) {
            Util.arrayFillNonAtomic(tempBuf, (short) ((short) (((short) tempBuf[ISO7816.OFFSET_LC]) & (short) 0xff) + 5), (short) 0x01, (byte) 0x80);
            if (paddingNo < 0x7) {
                Util.arrayFillNonAtomic(tempBuf, (short) ((short) (((short) tempBuf[ISO7816.OFFSET_LC]) & (short) 0xff) + 5 + 1), (short) (0x07 - paddingNo), (byte) 0x00);
            }
            paddingNo = (short) (tempBuf[ISO7816.OFFSET_LC] + 8 - paddingNo);
        } else {
            paddingNo = (short) (tempBuf[ISO7816.OFFSET_LC]);
        }
        paddingNo = (short) (paddingNo & (short) 0x00ff);

        keyRecstart = getRecordByKID((byte) 48, tempBuf[ISO7816.OFFSET_P2]);

        if (keyRecstart == (short) -1 || keyRecstart == (short) -2) {
            ISOException.throwIt((short) 0x6A88);
        }
        if (!checkSecurity(MF[(short) (3 + keyRecstart)])) {
            ISOException.throwIt((short) 0x6982);
        }
        DEA_Encrypt(tempBuf, (short) ISO7816.OFFSET_CDATA, paddingNo, keyRecstart, (short) 0);
        apdu.setsendbytesLen((short) ISO7816.OFFSET_CDATA, paddingNo);
        ISOException.throwIt((short) 0x9000);
    }


    public short readFixedRecord(short efFileStart, short recNumber, byte[] outBuf, short outOff, byte reMark) {
        byte maxNumOfRecords = MF[(short) (efFileStart + 0x0c)];
        short maxLengthOfRecords = (short) (MF[(short) (efFileStart + 0x0b)] & (short) 0x00ff);
        if (!(recNumber > maxNumOfRecords || recNumber <= 0)) {
        } else {
            if (reMark != 0) {
                outBuf[0] = 0x00;
                outBuf[1] = (byte) 0x90;
                outBuf[2] = 0x00;
                return 0;
            } else {
                ISOException.throwIt((short) 0x6A83);
            }
        }
        Util.arrayCopyNonAtomic(MF, (short) (efFileStart + 0x12 + (recNumber - 1) * maxLengthOfRecords), outBuf, (short) (outOff), maxLengthOfRecords);

        return maxLengthOfRecords;
    }


    public short readVarRecord(short efFileStart, short recNumber, byte[] outBuf, short outOff, byte reMark) {
        byte maxNumOfRecords = MF[(short) (efFileStart + 0x09)];

        if (!(recNumber > maxNumOfRecords || recNumber <= 0)) {
        } else {
            if (reMark != 0) {
                outBuf[0] = 0x00;
                outBuf[1] = (byte) 0x90;
                outBuf[2] = 0x00;
                return 0;
            } else {
                ISOException.throwIt((short) 0x6A83);
            }
        }
        short theRecordStart = getRecordByRecNo(efFileStart, recNumber);
        if (theRecordStart == (short) -1) {
            ISOException.throwIt((short) 0x6A83);
        }

        Util.arrayCopyNonAtomic(MF, (short) theRecordStart, outBuf, outOff, gLength[0]);

        return gLength[0];
    }


    public short readCycRecord(short efFileStart, short recNumber, byte[] outBuf, short outOff, byte reMark) {
        short maxLengthOfRecords = (short) (MF[(short) (efFileStart + 0x0b)] & (short) 0x00ff);
        byte theLastRec = (byte) (Util.getShort(MF, (short) (efFileStart + 0x03)) / maxLengthOfRecords);

        if (cmEP) {
            if (!(recNumber > theLastRec || recNumber <= 0)) {
            } else {
                ISOException.throwIt((short) 0x6A83);
            }
        } else {
            if (!(recNumber > (short) MF[(short) (efFileStart + 0x09)] || recNumber <= 0)) {
            } else {
                ISOException.throwIt((short) 0x6A83);
            }
        }
        // record 1 is the most recently written one
        byte theRec = MF[(short) (efFileStart + 0x0a)];
        short la = (short) (theRec + (short) (theLastRec) - recNumber + (short) 1);
        la = (short) (la % (short) (theLastRec));

        Util.arrayCopy(MF, (short) (la * maxLengthOfRecords + (short) (efFileStart + 0x12)), outBuf, outOff, maxLengthOfRecords);

        return maxLengthOfRecords;
    }


    public void CMD_00B2(byte[] globalSKey, APDU apdu, byte mode) {

        byte[] tempBuf = apdu.getBuffer();
        short lc = tempBuf[ISO7816.OFFSET_LC];
        short efFileStart = 0x00;
        short readLength = 0x00;


        if (!(tempBuf[ISO7816.OFFSET_CLA] == 0x00 || tempBuf[ISO7816.OFFSET_CLA] == 0x04)) {
            ISOException.throwIt((short) 0x6E00);
        }

        if (!((tempBuf[ISO7816.OFFSET_P2] & (byte) 0x07) <= (byte) 0x04)) {
            ISOException.throwIt((short) 0x6A86);
        }

        if ((tempBuf[ISO7816.OFFSET_P2] & 0xf8) == 0x00) {
            if (ramShort1[1] == 0) {
                ISOException.throwIt((short) 0x6986);
            }
            efFileStart = ramShort1[1];
        } else {
            byte sfi = (byte) (((tempBuf[ISO7816.OFFSET_P2] & 0xf8) >> 3) & (byte) 0x1f);


            if (sfi == 0x00) {
                ISOException.throwIt((short) 0x6A82);
            }
            efFileStart = searchFileAddrBySFI(sfi, (byte) 0);
            if (efFileStart == (short) -1) {
                ISOException.throwIt((short) 0x6A82);
            }

            if ((MF[9] & (short) 0x0001) == 0x01) {
                if ((MF[(short) (efFileStart + 2)] & 0x08) == 8) {
                    ISOException.throwIt((short) 0x6A82);
                }
            }
        }

        // secure messaging: the command carries a 4-byte MAC
        if (0x04 == tempBuf[ISO7816.OFFSET_CLA]) {
            if (!(0x04 == (short) lc)) {
                ISOException.throwIt((short) 0x6700);
            }
            apdu.setIncomingAndReceive();


            byte keyIndex = 1;

            if ((byte) (ramByte[5] & (byte) ~(byte) 0x09) != 0x10) {
                short pinStart = getRecordByKID((byte) 54, (byte) 0x00);
                if (pinStart != (short) -1 && pinStart != (short) -2) {
                    keyIndex = 0;
                }
            }


            JCSystem.beginTransaction();


            short kidStart = checkBeforeUseKey((byte) 54, keyIndex);

            if (verifyMACforPINUnblock(tempBuf, kidStart, (byte) 0x02)) {
                ;
            } else {
                JCSystem.commitTransaction();
                ISOException.throwIt((short) 0x6988);
            }
            JCSystem.commitTransaction();
            lc = (short) (lc - 0x04);
        }


        if (mode == 0x00 && (MF[9] & (short) 0x0001) == 0x01) {
            if (!checkSecurity(MF[(short) (efFileStart + 5)])) {
                ISOException.throwIt((short) 0x6982);
            }
        }

        if ((MF[(short) (efFileStart + 2)] & 0x30) == 0x30 || (MF[(short) (efFileStart + 2)] & (short) 0x0007) == 0x00) {
            ISOException.throwIt((short) 0x6981);
        }

        if (!(Util.getShort(MF, (short) (efFileStart + 3)) != 0)) {
            ISOException.throwIt((short) 0x6A83);
        }
        switch ((byte) (MF[(short) (efFileStart + 2)] & (short) 0x0007)) {
            case (short) 0x04: {
                byte recordMode = (byte) (tempBuf[ISO7816.OFFSET_P2] & (byte) 0x07);
                byte recNumber;
                if (recordMode == (byte) 0x04) {
                    recNumber = tempBuf[2];
                    if (tempBuf[2] == 0) {
                        recNumber = VarCurrentRec[0];
                    }
                } else {
                    recNumber = tempBuf[2] == 0 ? VarCurrentRec[0] : FindVarRecByTag(efFileStart, recordMode, tempBuf[2]);
                }
                readLength = (short) readVarRecord(efFileStart, (short) recNumber, tempBuf, (short) 1, mode);
                if ((recordMode & 0x04) != 0x04) {
                    VarCurrentRec[0] = recNumber;
                }
                break;
            }

            case (short) 0x06:
                if ((short) (tempBuf[ISO7816.OFFSET_P2] & (byte) 0x07) == (byte) 0x04) {
                    ;
                } else {
                    ISOException.throwIt((short) 0x6A86);
                }
                readLength = (short) readCycRecord(efFileStart, (short) tempBuf[2], tempBuf, (short) 1, mode);
                break;

            case (short) 0x02:
                if ((short) (tempBuf[ISO7816.OFFSET_P2] & (byte) 0x07) == (byte) 0x04) {
                    ;
                } else {
                    ISOException.throwIt((short) 0x6A86);
                }
                readLength = (short) readFixedRecord(efFileStart, (short) tempBuf[2], tempBuf, (short) 1, mode);
                break;

            default:
                ISOException.throwIt((short) 0x6981);
        }
        if (lc == (byte) readLength || lc == (byte) 0x00) {
        } else if ((byte) (APDU.getProtocol() & (byte) 0x80) == (byte) 0x80) {
            apdu.setsendbytesLen((short) 1, (short) (readLength & 0x00ff));
            ISOException.throwIt((short) 0x9000);
        } else {
            if (mode == 0x00) {
                ISOException.throwIt((short) (0x6c00 | readLength));
            } else {
                apdu.setsendbytesLen((short) 1, (short) (readLength & 0x00ff));
                ISOException.throwIt((short) 0x9000);
            }
        }
        apdu.setsendbytesLen((short) 1, (short) (readLength & 0x00ff));
        ISOException.throwIt((short) 0x9000);
    }


    public void CMD_00B0(byte[] globalSKey, APDU apdu, byte mode) {
        byte[] tempBuf = apdu.getBuffer();
        short startOffset = (short) (tempBuf[ISO7816.OFFSET_P2] & 0xff);

        short lengthOfData = (short) (tempBuf[ISO7816.OFFSET_LC] & 0xff);
        short efFileStart = 0x00;

        byte p1 = tempBuf[ISO7816.OFFSET_P1];

        if (!(tempBuf[ISO7816.OFFSET_CLA] == 0x00 || tempBuf[ISO7816.OFFSET_CLA] == 0x04)) {
            ISOException.throwIt((short) 0x6E00);
        }

        if ((byte) (p1 & (byte) ~(byte) 0x7f) == (byte) 0x80) {
            if (!((p1 & (byte) 0x60) == 0x00)) {
                ISOException.throwIt((short) 0x6A86);
            }
            if (cmEP && (MF[9] & (short) 0x0001) == 0x01) {
                if ((p1 & (byte) 0x1f) < (byte) 21 || (byte) 30 < (p1 & (byte) 0x1f)) {
                    ISOException.throwIt((short) 0x6A86);
                }
            }
            byte sfi = (byte) ((p1 & (byte) 0x1f));

            if (sfi == 0x00) {
                ISOException.throwIt((short) 0x6A82);
            }
            efFileStart = searchFileAddrBySFI(sfi, (byte) 0);
            if (efFileStart == (short) -1) {
                ISOException.throwIt((short) 0x6A82);
            }

            if ((MF[9] & (short) 0x0001) == 0x01) {
                if ((MF[(short) (efFileStart + 2)] & 0x08) == 8) {
                    ISOException.throwIt((short) 0x6A82);
                }
            }
        } else {
            if (cmEP) {
                if ((MF[9] & (short) 0x0001) == 0x01) {
                    ISOException.throwIt((short) 0x6A86);
                }
            }
            if (ramShort1[1] == 0) {
                ISOException.throwIt((short) 0x6986);
            }
            efFileStart = ramShort1[1];

            startOffset = (short) (startOffset | (short) (((short) p1 << 0x08)));
        }

        // secure messaging: the command carries a 4-byte MAC
        if (0x04 == tempBuf[ISO7816.OFFSET_CLA]) {
            if (!(0x04 == (short) lengthOfData)) {
                ISOException.throwIt((short) 0x6700);
            }
            apdu.setIncomingAndReceive();


            byte keyIndex = 1;

            if ((byte) (ramByte[5] & (byte) ~(byte) 0x09) != 0x10) {
                short pinStart = getRecordByKID((byte) 54, (byte) 0x00);
                if (pinStart != (short) -1 && pinStart != (short) -2) {
                    keyIndex = 0;
                }
            }


            JCSystem.beginTransaction();


            short kidStart = checkBeforeUseKey((byte) 54, keyIndex);

            if (verifyMACforPINUnblock(tempBuf, kidStart, (byte) 0x02)) {
                ;
            } else {
                JCSystem.commitTransaction();
                ISOException.throwIt((short) 0x6988);
            }
            JCSystem.commitTransaction();
            lengthOfData = (short) (lengthOfData - 0x04);
        }


        if (!(((MF[(short) (2 + efFileStart)] & 0x30) == 0x30) || (byte) (MF[(short) (2 + efFileStart)] & (short) 0x0007) != 0x01)) {
        } else {
            ISOException.throwIt((short) 0x6981);
        }

        if (!((MF[9] & (short) 0x0001) == 0x01)) {
        } else {
            if (checkSecurity(MF[(short) (efFileStart + 5)])) {
                ;
            } else {
                ISOException.throwIt((short) 0x6982);
            }
        }


        short sizeOfFile = Util.getShort(MF, (short) (3 + efFileStart));

        if (sizeOfFile != 0x00) {
        } else {
            ISOException.throwIt((short) 0x6B00);
        }


        if (lengthOfData == 0) {
            lengthOfData = (short) (sizeOfFile - startOffset);
            if (lengthOfData > 0xff) {
                ISOException.throwIt((short) 0x6700);
            }
        }


        if (startOffset < sizeOfFile) {
        } else {
            ISOException.throwIt((short) 0x6B00);
        }
        if (sizeOfFile >= (short) (startOffset + lengthOfData) && tempBuf.length >= (short) (lengthOfData + (short) (1)) && (short) (startOffset + lengthOfData) >= 0) {
        } else {
            ISOException.throwIt((short) (sizeOfFile + 0x6c00 - startOffset));
        }

        Util.arrayCopyNonAtomic(MF, (short) (efFileStart + 18 + startOffset), tempBuf, (short) (1), lengthOfData);

        apdu.setsendbytesLen((short) 1, lengthOfData);

        ISOException.throwIt((short) 0x9000);
    }

    public void updateBinary(short efFileStart, short startOffset, short lengthOfData, byte[] tempBuf, short dataOffset) {


        short sizeOfFile = Util.getShort(MF, (short) (3 + efFileStart));

        if (startOffset < sizeOfFile) {
        } else {
            JCSystem.commitTransaction();
            ISOException.throwIt((short) 0x6B00);
        }

        if (tempBuf.length >= (short) (dataOffset + lengthOfData)) {
            if (sizeOfFile >= (short) (startOffset + lengthOfData) && (short) (startOffset + lengthOfData) >= 0) {
            } else {
                JCSystem.commitTransaction();
                ISOException.throwIt((short) 0x6700);
            }
        } else {
            JCSystem.commitTransaction();
            ISOException.throwIt((short) 0x6700);
        }

        Util.arrayCopy(tempBuf, dataOffset, MF, (short) (efFileStart + 18 + startOffset), lengthOfData);


    }

}
