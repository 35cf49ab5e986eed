/*
 * Wraps an IsoDep tag so that each data command runs in its own connect-and-close session,
 * preceded by the fixed EF_FILE command. Failures come back as one-byte responses instead of
 * exceptions.
 */
package com.arcsoft.hitachi.activity.manager.nfc.tunnel;

import android.annotation.SuppressLint;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.util.Log;

import java.io.IOException;

public class NfcTypeB {
    private IsoDep mNfcB = null;
    private static final byte[] EF_FILE = {0x00, (byte) 0xA4, 0x02, 0x0C, 0x02, 0x00, 0x00};
    /**
     * Timeout in milliseconds, applied to the tag before each connect. setTimeOut maps negative
     * values to 600.
     */
    private int mTimeOut = 384;

    private IsoDep getmNfcBTag(Tag tag) {
        IsoDep nfcB = null;
        if(tag != null)
        {
            nfcB = IsoDep.get(tag);
        }

        return nfcB;
    }

    public NfcTypeB(Tag _Tag) {
        mNfcB = getmNfcBTag(_Tag);
    }

    @SuppressLint("NewApi")
    public int getMaxLength() {
        int len = 0;
        if(mNfcB!= null)
        {
            len = mNfcB.getMaxTransceiveLength();
        }


        return len;
    }

    public void setTimeOut(int t) {
        if (t < 0)
            mTimeOut = 600;
        else
            mTimeOut = t;
    }

    /**
     * The EF_FILE reply is discarded, and close runs in finally even when a transceive throws.
     * Failure markers: 0xF5 for a lost tag, 0xEA for other I/O errors, and 0xDF when there is no
     * IsoDep handle or connect leaves it unconnected.
     */
    public final byte[] transceive(byte[] data) {
        byte[] Rep = new byte[1];

        if (mNfcB != null) {
            mNfcB.setTimeout(mTimeOut);
            try {
                mNfcB.connect();
                if (mNfcB.isConnected()) {
                    byte[] receive;
                    try {
                        mNfcB.transceive(EF_FILE);
                        receive = mNfcB.transceive(data);
                    }
                    finally
                    {
                        mNfcB.close();
                    }
                    return receive;
                }
            } catch (TagLostException e) {
                Log.e("ERR", "err1: " + e.getMessage());
                Rep[0] = (byte) 0XF5;
                return Rep;
            }
            catch (IOException e) {
                Log.e("ERR", "err2: " + e.getMessage());
                Rep[0] = (byte) 0XEA;
                return Rep;
            }
        }
        Rep[0] = (byte) 0XDF;
        return Rep;
    }
}
