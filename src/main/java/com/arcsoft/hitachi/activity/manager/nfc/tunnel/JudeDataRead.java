/*
 * Reads a status block from the tag over NFC-B and decodes it into fields that the getters expose.
 * readJudeData reads 32 bytes from address 0x0010 and unpacks the power state, lock and mode
 * flags, the WHD status, four address/size pairs and a version. readErrorStatus reads 16 bytes
 * from 0x0040 and keeps only the first byte. Both return 99 after decoding, return the single byte
 * as a status code when the reply is one byte, and return -1 for a reply that is too short.
 */
package com.arcsoft.hitachi.activity.manager.nfc.tunnel;

import android.nfc.Tag;
import android.util.Log;

public class JudeDataRead {
    private final String TAG = "JudeDataRead";

    public final static int    POWER_STANDBY          = 0x00;
    public final static int    POWER_STATUS_ON        = 0x01;
    public final static int    POWER_STATUS_COOL      = 0x02;
    public final static int    POWER_STATUS_START     = 0x03;

    public final static int    WHD_OFF                = 0x00;
    public final static int    WHD_MIRACAST           = 0x01;
    public final static int    WHD_DLA                = 0x02;

    private Tag                tag                    = null;

    /**
     * These defaults remain until readJudeData decodes a full reply, and a failed read leaves
     * earlier values untouched.
     */
    private int                powerOnStatus          = POWER_STANDBY;
    private boolean            presentMode            = false;
    private boolean            networkSettingLock     = false;
    private boolean            encryptionLock         = false;
    private boolean            securityLock           = false;
    private boolean            pjBusy                 = false;
    private boolean            autoConnection         = false;
    private boolean            mirroring              = false;
    private int                whdStatus              = WHD_OFF;
    private int                miracastAddress        = 0;
    private int                miracastDataSize       = 0;
    private int                softApAddress          = 0;
    private int                softApDataSize         = 0;
    private int                staAddress             = 0;
    private int                staDataSize            = 0;
    private int                networkAddress         = 0;
    private int                networkDataSize        = 0;
    private int                version                = 0;
    private int                errorStatus            = 0;

    public JudeDataRead(Tag t){
        this.tag = t;
    }
    // Error status read
    public int readErrorStatus(int CommandMode, boolean EncryptMode, int keyType) {
        int readlen = 16;
        byte [] address = new byte[2];
        address[0] = (byte)0x00;
        address[1] = (byte)0x40;

        ReadWriteDataNfcb rw = new ReadWriteDataNfcb(tag);
        // CommandMode, EncryptMode and keyType are passed unchanged to ReadWriteDataNfcb.
        byte[] rcv = rw.readData(readlen, address, CommandMode, EncryptMode, keyType,"error");

        if (1 == rcv.length){
            return (int)(rcv[0] & 0xff);
        }
        else if (rcv.length < 1) {
            return -1;
        }
        else {
            errorStatus = (rcv[0] & 0xff);

            return 99;
        }
    }
    
    public int readJudeData(int CommandMode, boolean EncryptMode, int keyType) {
        int rlen =  32;
        byte [] address = new byte[2];
        address[0] = 0x00;
        address[1] = 0x10;

        ReadWriteDataNfcb rw = new ReadWriteDataNfcb(tag);
        Log.v("ERR","---Start readJudeData----");
        byte[] rcv = rw.readData(rlen, address, CommandMode, EncryptMode, keyType,"jude");
        Log.d(TAG,"rcv len: " + rcv.length);
        // commandリターンしたステータス
        if (1 == rcv.length){
            return (int)(rcv[0] & 0xff);
        }
        else if (rcv.length < rlen) {
            return -1;
        }
        else {
            powerOnStatus      = (rcv[0] & 0xff);
            // Each flag is true only when its byte is exactly 0x01, so any other value, such as
            // 0x02, reads as false.
            presentMode        = (0x01 == rcv[1]) ? true : false;
            networkSettingLock = (0x01 == rcv[2]) ? true : false;
            encryptionLock     = (0x01 == rcv[3]) ? true : false;
            securityLock       = (0x01 == rcv[4]) ? true : false;
            pjBusy             = (0x01 == rcv[5]) ? true : false;
            autoConnection     = (0x01 == rcv[6]) ? true : false;
            mirroring          = (0x01 == rcv[7]) ? true : false;
            whdStatus          = (rcv[8] & 0xff);
            //Miracastデータアドレスサイズ
            miracastAddress    = (rcv[17] & 0xff);
            // The byte is sign-extended before the shift, so the 0xff00 mask is required:
            // (byte)0x90 << 8 is 0xFFFF9000, and the mask reduces it to 0x9000.
            miracastAddress   |= (rcv[16] << 8) & 0xff00;
            miracastDataSize   = (rcv[18] & 0xff);
            //SoftAPデータアドレスサイズ
            softApAddress      = (rcv[20] & 0xff);
            softApAddress     |= (rcv[19] << 8) & 0xff00;
            softApDataSize     = (rcv[21] & 0xff);
            //STAデータアドレスサイズ
            staAddress         = (rcv[23] & 0xff);
            staAddress        |= (rcv[22] << 8) & 0xff00;
            staDataSize        = (rcv[24] & 0xff);
            //ネットワークデータアドレスサイズ
            networkAddress     = (rcv[26] & 0xff);
            networkAddress    |= (rcv[25] << 8) & 0xff00;
            networkDataSize    = (rcv[27] & 0xff);

            version            = (rcv[31] & 0xff);
            return   99;
        }
    }
    public int getPowerOnStatus() {
        return powerOnStatus;
    }
    public boolean getPresentMode() {
        return presentMode;
    }
    public boolean getNetworkSettingLock() {
        return networkSettingLock;
    }
    public boolean getEncryptionLock() {
        return encryptionLock;
    }
    public boolean getSecurityLock() {
        return securityLock;
    }
    public boolean getPjBusy() {
        return pjBusy;
    }
    public boolean getAutoConnection() {
        return autoConnection;
    }
    public boolean getMirroring() {
        return mirroring;
    }
    public int getWhdStatus() {
        return whdStatus;
    }
    public int getMiracastAddress() {
        return miracastAddress;
    }
    public int getMiracastDataSize() {
        return miracastDataSize;
    }
    public int getSoftApAddress() {
        return softApAddress;
    }
    public int getSoftApDataSize() {
        return softApDataSize;
    }
    public int getStaAddress() {
        return staAddress;
    }
    public int getStaDataSize() {
        return staDataSize;
    }
    public int getNetworkDataAddress() {
        return networkAddress;
    }
    public int getNetworkDataSize() {
        return networkDataSize;
    }
    public int getVersion() {
        return version;
    }
    public int getErrorStatus() {
        return errorStatus;
    }
}
