/*
 * Writes a mode-change record to the tag, made of a connect-mode byte followed by a finish-flag
 * byte. Callers set both values with setconnectMode and setFinish, then call writeModeChange,
 * which sends them through ReadWriteDataNfcb and returns its result.
 */
package com.arcsoft.hitachi.activity.manager.nfc.tunnel;

import android.nfc.Tag;

public class ModeChangeFinish {
    public final static int    MIRACAST_MODE          = 0x00;
    public final static int    SOFT_AP_MODE           = 0x01;
    public final static int    STA_1_MODE             = 0x02;
    public final static int    STA_2_MODE             = 0x03;

    public final static boolean CHANGE_FINISH         = true;
    public final static boolean NOT_FINISH            = false;

    private Tag mTag                        = null;

    /**
     * Stays 0xFF until setconnectMode is called, and is written as the byte 0xFF in that case.
     */
    private int  mConnectMode               = 0xFF;
    private boolean mFinishOk               = false;

    public ModeChangeFinish(Tag t){
        this.mTag = t;
    }

    public int writeModeChange(int addr, int CommandMode, boolean EncryptMode, int keyType)
    {
        byte [] address = new byte[2];

        // addr is split big-endian, so 0x0123 becomes {0x01, 0x23}, and bits above 16 are
        // discarded.
        address[1] = (byte)(addr & 0xff);
        address[0] = (byte)((addr >> 8) & 0xff);

        // An encrypted write sends a 16-byte buffer in which bytes 2–15 stay zero.
        int length = EncryptMode ? 16 : 2;
        byte[] data = new byte[length];

        data[0] = (byte)mConnectMode;
        data[1] = (byte)(mFinishOk ? 0x01 : 0x00);

        ReadWriteDataNfcb rw = new ReadWriteDataNfcb(mTag);
        int rt = rw.writeData(data, length, address, CommandMode, EncryptMode, keyType,"mode");

        return rt;
    }

    public int getconnectMode() {
        return mConnectMode;
    }
    public boolean getfinishOk() {
        return mFinishOk;
    }
    public void setconnectMode(int m) {
         mConnectMode = m;
    }
    public void setFinish(boolean finish) {
        mFinishOk = finish;
    }
}
