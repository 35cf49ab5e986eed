/*
 * Turns engine data into app-side values: a UPnP device description into a ServerInfoMock, and a
 * numeric pin code to and from an encoded string. The pin methods apply the same bit inversion on
 * either side of Base64, one encoding and the other decoding.
 */
package com.arcsoft.hrme.utilis;

import android.content.Context;
import android.util.Base64;

import com.arcsoft.adk.atv.UPnP;
import com.arcsoft.hrme.mock.ServerInfoMock;
import com.arcsoft.manager.DeviceType;

public class EngineDataUtils {

    /**
     * The source IP serves both as the server's address and as its network mark. The icon URL and
     * server type come from DeviceDescUtils and DeviceType.
     */
    public static ServerInfoMock formatServer(Context context, UPnP.DeviceDesc deviceDesc) {
        String name = deviceDesc.m_strFriendlyName;

        String uuid = deviceDesc.m_strUuid;
        String thumbPath = DeviceDescUtils.getIconName(deviceDesc);
        int serverType = DeviceType.get(deviceDesc);

        String ip = deviceDesc.m_strSrcIp;
        ServerInfoMock serv = new ServerInfoMock(-1, name, uuid, thumbPath, serverType, "", ip);
        serv.setNetworkMark(deviceDesc.m_strSrcIp);
        serv.setSerialNumber(deviceDesc.m_strSerialNumber);

        return serv;

    }


    // Pin code is stored as Base64 of the bit-inverted digit bytes
    public static String pinCodeNumberToString(int pinValue) {

        String str = String.format("", pinValue);
        byte[] by = str.getBytes();
        // XOR with 0xffffffff flips all eight bits of each byte, so 0x31 becomes 0xCE.
        for (int i = 0; i < str.length(); i++) {
            by[i] = (byte) (by[i] ^ 0xffffffff);
        }
        String strPin = Base64.encodeToString(by, Base64.DEFAULT);

        // With Base64.DEFAULT the encoded text ends in a line break, which this substring drops.
        return strPin.substring(0, strPin.length() - 1);
    }

    /**
     * Null or empty input gives 0, as does a decoded value shorter than four bytes. Otherwise the
     * bytes are bit-inverted back and parsed as a decimal int, which throws NumberFormatException
     * if the result is not a number.
     */
    public static int pinCodeStringToNumber(String pinCode) {
        int pinNumber = 0;

        if (pinCode == null || pinCode.length() == 0) return pinNumber;

        byte[] str = Base64.decode(pinCode, Base64.DEFAULT);

        if (str.length < 4) return pinNumber;

        for (int i = 0; i < str.length; i++) {
            str[i] = (byte) (str[i] ^ 0xffffffff);
        }

        String strPin = new String(str);
        int ncode = Integer.valueOf(strPin).intValue();
        return ncode;

    }

}
