/*
 * Collects fixed command byte sequences, reply values and port numbers as static constants,
 * grouped into nested classes by feature, along with two helpers that turn a string of hex digits
 * into bytes. Every request is a ready-made 13-byte array held in a static final field, so it is
 * used exactly as written and not assembled at run time. Some nested classes also hold short reply
 * patterns or int state values to compare against what comes back. The only logic is
 * HexString2Bytes, which walks the string two characters at a time and hands each pair to
 * uniteBytes. No state is kept beyond the constants.
 */
package com.arcsoft.hitachi.activity.manager.socket;

public class CommandTable {


    /**
     * Reply code meaning that no reply is expected or was read; being negative, it differs from
     * every other REPLY_ value here.
     */
    public static final int NOTHING_REPLY = -1;

    /**
     * 返回
     */
    public static final int REPLY_ACK = 0x6;
    /**
     * 返回错误
     */
    public static final int REPLY_NAK = 0x15;
    /**
     * The REPLY_ values are single reply codes, held as ints so they can be compared against an
     * int read from a stream.
     */
    public static final int REPLY_ERROR = 0x1C;
    /**
     * 0x1D is 29, which is also the first byte of each pattern in PUSH_VERIFICATION.
     */
    public static final int REPLY_DATA = 0x1D;
    public static final int REPLY_AUTHEN_ERROR = 0x1f;

    /**
     * The three PORT_ values are TCP/UDP port numbers, so each must stay within 0 to 65535.
     */
    public static final int PORT_GESTURE = 9615;
    public static final int PORT_PUSH = 9720;

    public static final int PORT_PROJECTOR_CONTROL = 23;


    /**
     * 将两个十六进制字符合并为一个字节
     */
    public static byte uniteBytes(byte src0, byte src1) {
        // Combines two ASCII hex digits into one byte by parsing each digit on its own.
        // Byte.decode reads "0x" followed by a single digit, so 0 to 9 and either case of a to f
        // give 0 to 15, and any other character throws NumberFormatException.
        byte _b0 = Byte.decode("0x" + new String(new byte[]{src0}));
        // Moves the high digit into the upper nibble. The cast matters for digits 8 to F: 'A'
        // gives 10, and 10 << 4 = 160, which becomes (byte) -96.
        _b0 = (byte) (_b0 << 4);
        byte _b1 = Byte.decode("0x" + new String(new byte[]{src1}));
        // XOR works like OR here because the shifted value has a zero low nibble. Example: '3' and
        // 'F' give 0x30 ^ 0x0F = 0x3F, which is 63.
        byte ret = (byte) (_b0 ^ _b1);
        return ret;
    }

    /**
     * Converts a hex-digit string such as "1F2A" into bytes, two characters per byte. Calling it
     * with null throws NullPointerException, and an empty string gives an empty array.
     */
    public static byte[] HexString2Bytes(String src) {
        // Integer division drops a trailing unpaired character, so "1F2" gives one byte, 0x1F, and
        // the '2' is ignored.
        byte[] ret = new byte[src.length() / 2];
        // getBytes uses the platform default charset, and the loop assumes one byte per character,
        // which holds for ASCII hex digits.
        byte[] tmp = src.getBytes();
        for (int i = 0; i < ret.length; i++) {
            // Byte i comes from characters 2i and 2i+1. For "1F2A", i = 1 reads '2' and 'A' and
            // gives 0x2A.
            ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
        }
        return ret;
    }

    /**
     * 检测推送是否授权
     */
    public static final class PUSH_VERIFICATION {
        /**
         * Request whose reply is compared with the three patterns below.
         */
        public static final byte[] PUSH = {-66, -17, 3, 6, 0, -81, 120, 2, 0, -120, 40, 0, 0};
        /**
         * The allow and not-allow patterns differ only in their second byte, 1 against 0, so the
         * comparison has to include that byte.
         */
        public static final byte[] PUSH_REPLY_ALLOW = {29, 1, 0};
        public static final byte[] PUSH_REPLY_ALLOW_NOT = {29, 0, 0};
        /**
         * Differs from the allow pattern only in the second byte, 11 instead of 1.
         */
        public static final byte[] GET_LAN_REPLY_YES = {29, 11, 0};
    }


    /**
     * 音量相关命令
     */
    public static final class VOLUME {

        /**
         * MAX and MIN bound the volume values that have a SET_ array. They match the indexes of
         * SET_VALUE, 0 to 48.
         */
        public static final int MAX = 48;
        public static final int MIN = 0;

        /**
         * GET, INCREMENT and DECREMENT are fixed requests that carry no value. An absolute level
         * is sent through SET_VALUE.
         */
        public static final byte[] GET = {-66, -17, 3, 6, 0, 49, -45, 2, 0, 1, 32, 0, 0};
        public static final byte[] INCREMENT = {-66, -17, 3, 6, 0, 87, -45, 4, 0, 1, 32, 0, 0};
        public static final byte[] DECREMENT = {-66, -17, 3, 6, 0, -122, -46, 5, 0, 1, 32, 0, 0};

        /**
         * SET_0 to SET_48 each hold a complete request for one level. They are listed as whole
         * literals rather than built from the level, so when one is edited the others should be
         * checked to match it.
         */
        public static final byte[] SET_0 = {-66, -17, 3, 6, 0, 2, -45, 1, 0, 1, 32, 0, 0};
        public static final byte[] SET_1 = {-66, -17, 3, 6, 0, -110, -46, 1, 0, 1, 32, 1, 0};
        public static final byte[] SET_2 = {-66, -17, 3, 6, 0, 98, -46, 1, 0, 1, 32, 2, 0};
        public static final byte[] SET_3 = {-66, -17, 3, 6, 0, -14, -45, 1, 0, 1, 32, 3, 0};
        public static final byte[] SET_4 = {-66, -17, 3, 6, 0, -62, -47, 1, 0, 1, 32, 4, 0};
        public static final byte[] SET_5 = {-66, -17, 3, 6, 0, 82, -48, 1, 0, 1, 32, 5, 0};
        public static final byte[] SET_6 = {-66, -17, 3, 6, 0, -94, -48, 1, 0, 1, 32, 6, 0};
        public static final byte[] SET_7 = {-66, -17, 3, 6, 0, 50, -47, 1, 0, 1, 32, 7, 0};
        public static final byte[] SET_8 = {-66, -17, 3, 6, 0, -62, -44, 1, 0, 1, 32, 8, 0};
        public static final byte[] SET_9 = {-66, -17, 3, 6, 0, 82, -43, 1, 0, 1, 32, 9, 0};
        public static final byte[] SET_10 = {-66, -17, 3, 6, 0, -94, -43, 1, 0, 1, 32, 10, 0};
        public static final byte[] SET_11 = {-66, -17, 3, 6, 0, 50, -44, 1, 0, 1, 32, 11, 0};
        public static final byte[] SET_12 = {-66, -17, 3, 6, 0, 2, -42, 1, 0, 1, 32, 12, 0};
        public static final byte[] SET_13 = {-66, -17, 3, 6, 0, -110, -41, 1, 0, 1, 32, 13, 0};
        public static final byte[] SET_14 = {-66, -17, 3, 6, 0, 98, -41, 1, 0, 1, 32, 14, 0};
        public static final byte[] SET_15 = {-66, -17, 3, 6, 0, -14, -42, 1, 0, 1, 32, 15, 0};
        public static final byte[] SET_16 = {-66, -17, 3, 6, 0, -62, -34, 1, 0, 1, 32, 16, 0};
        public static final byte[] SET_17 = {-66, -17, 3, 6, 0, 82, -33, 1, 0, 1, 32, 17, 0};
        public static final byte[] SET_18 = {-66, -17, 3, 6, 0, -94, -33, 1, 0, 1, 32, 18, 0};
        public static final byte[] SET_19 = {-66, -17, 3, 6, 0, 50, -34, 1, 0, 1, 32, 19, 0};
        public static final byte[] SET_20 = {-66, -17, 3, 6, 0, 2, -36, 1, 0, 1, 32, 20, 0};
        public static final byte[] SET_21 = {-66, -17, 3, 6, 0, -110, -35, 1, 0, 1, 32, 21, 0};
        public static final byte[] SET_22 = {-66, -17, 3, 6, 0, 98, -35, 1, 0, 1, 32, 22, 0};
        public static final byte[] SET_23 = {-66, -17, 3, 6, 0, -14, -36, 1, 0, 1, 32, 23, 0};
        public static final byte[] SET_24 = {-66, -17, 3, 6, 0, 2, -39, 1, 0, 1, 32, 24, 0};
        public static final byte[] SET_25 = {-66, -17, 3, 6, 0, -110, -40, 1, 0, 1, 32, 25, 0};
        public static final byte[] SET_26 = {-66, -17, 3, 6, 0, 98, -40, 1, 0, 1, 32, 26, 0};
        public static final byte[] SET_27 = {-66, -17, 3, 6, 0, -14, -39, 1, 0, 1, 32, 27, 0};
        public static final byte[] SET_28 = {-66, -17, 3, 6, 0, -62, -37, 1, 0, 1, 32, 28, 0};
        public static final byte[] SET_29 = {-66, -17, 3, 6, 0, 82, -38, 1, 0, 1, 32, 29, 0};
        public static final byte[] SET_30 = {-66, -17, 3, 6, 0, -94, -38, 1, 0, 1, 32, 30, 0};
        public static final byte[] SET_31 = {-66, -17, 3, 6, 0, 50, -37, 1, 0, 1, 32, 31, 0};
        public static final byte[] SET_32 = {-66, -17, 3, 6, 0, -62, -54, 1, 0, 1, 32, 32, 0};
        public static final byte[] SET_33 = {-66, -17, 3, 6, 0, 82, -53, 1, 0, 1, 32, 33, 0};
        public static final byte[] SET_34 = {-66, -17, 3, 6, 0, -94, -53, 1, 0, 1, 32, 34, 0};
        public static final byte[] SET_35 = {-66, -17, 3, 6, 0, 50, -54, 1, 0, 1, 32, 35, 0};
        public static final byte[] SET_36 = {-66, -17, 3, 6, 0, 2, -56, 1, 0, 1, 32, 36, 0};
        public static final byte[] SET_37 = {-66, -17, 3, 6, 0, -110, -55, 1, 0, 1, 32, 37, 0};
        public static final byte[] SET_38 = {-66, -17, 3, 6, 0, 98, -55, 1, 0, 1, 32, 38, 0};
        public static final byte[] SET_39 = {-66, -17, 3, 6, 0, -14, -56, 1, 0, 1, 32, 39, 0};
        public static final byte[] SET_40 = {-66, -17, 3, 6, 0, 2, -51, 1, 0, 1, 32, 40, 0};
        public static final byte[] SET_41 = {-66, -17, 3, 6, 0, -110, -52, 1, 0, 1, 32, 41, 0};
        public static final byte[] SET_42 = {-66, -17, 3, 6, 0, 98, -52, 1, 0, 1, 32, 42, 0};
        public static final byte[] SET_43 = {-66, -17, 3, 6, 0, -14, -51, 1, 0, 1, 32, 43, 0};
        public static final byte[] SET_44 = {-66, -17, 3, 6, 0, -62, -49, 1, 0, 1, 32, 44, 0};
        public static final byte[] SET_45 = {-66, -17, 3, 6, 0, 82, -50, 1, 0, 1, 32, 45, 0};
        public static final byte[] SET_46 = {-66, -17, 3, 6, 0, -94, -50, 1, 0, 1, 32, 46, 0};
        public static final byte[] SET_47 = {-66, -17, 3, 6, 0, 50, -49, 1, 0, 1, 32, 47, 0};
        public static final byte[] SET_48 = {-66, -17, 3, 6, 0, 2, -57, 1, 0, 1, 32, 48, 0};


        /**
         * Lookup table in which the index is the volume level: SET_VALUE[20] is SET_20. It has 49
         * entries, MIN to MAX, and any index outside 0 to 48 throws
         * ArrayIndexOutOfBoundsException, so callers must clamp the level first. A new SET_ level
         * must be added here in order, or the indexes shift.
         */
        public static final byte[][] SET_VALUE = {SET_0, SET_1, SET_2, SET_3, SET_4, SET_5, SET_6, SET_7, SET_8, SET_9, SET_10
                , SET_11, SET_12, SET_13, SET_14, SET_15, SET_16, SET_17, SET_18, SET_19, SET_20
                , SET_21, SET_22, SET_23, SET_24, SET_25, SET_26, SET_27, SET_28, SET_29, SET_30
                , SET_31, SET_32, SET_33, SET_34, SET_35, SET_36, SET_37, SET_38, SET_39, SET_40
                , SET_41, SET_42, SET_43, SET_44, SET_45, SET_46, SET_47, SET_48};
    }

    /**
     * 关闭选定输入视频和音频的音量
     */
    public static final class VOLUME_MUTE {
        /**
         * These int states are 0x14 and 0x15, unlike BLANK's 0 and 1, so the two classes' states
         * are not interchangeable.
         */
        public static final int STATE_OFF = 0x14;
        public static final int STATE_ON = 0x15;

        /**
         * SET_OFF, SET_ON and GET_STATE have exactly the same bytes as MUTE.SET_TURN_OFF,
         * MUTE.SET_TURN_ON and MUTE.GET_STATE. An edit to one pair should be made to the other too.
         */
        public static final byte[] SET_OFF = {-66, -17, 3, 6, 0, 70, -45, 1, 0, 2, 32, 0, 0};
        public static final byte[] SET_ON = {-66, -17, 3, 6, 0, -42, -46, 1, 0, 2, 32, 1, 0};
        public static final byte[] GET_STATE = {-66, -17, 3, 6, 0, 117, -45, 2, 0, 2, 32, 0, 0};
    }


    /**
     * 所有端口的音量设置命令
     */
    public static final class VOLUME_ALL {
        /**
         * Each VOLUME_ port class below offers only a query, a step up and a step down. Unlike
         * VOLUME, none of them has a per-level SET table.
         */
        public static final byte[] GET_VOLUME = {-66, -17, 3, 6, 0, -51, -61, 2, 0, 80, 32, 0, 0};
        public static final byte[] INCREMENT = {-66, -17, 3, 6, 0, -85, -61, 4, 0, 80, 32, 0, 0};
        public static final byte[] DECREMENT = {-66, -17, 3, 6, 0, 122, -62, 5, 0, 80, 32, 0, 0};
    }

    /**
     * 视频端口音量设置
     */
    public static final class VOLUME_VIDEO {
        /**
         * Across the VOLUME_ port classes, the three requests of one class share a byte that
         * differs from class to class, which tells the ports apart.
         */
        public static final byte[] GET_VOLUME = {-66, -17, 3, 6, 0, 49, -51, 2, 0, 97, 32, 0, 0};
        public static final byte[] INCREMENT = {-66, -17, 3, 6, 0, 87, -51, 4, 0, 97, 32, 0, 0};
        public static final byte[] DECREMENT = {-66, -17, 3, 6, 0, -122, -52, 5, 0, 97, 32, 0, 0};
    }

    /**
     * S视频端口音量设置
     */
    public static final class VOLUME_S_VIDEO {
        public static final byte[] GET_VOLUME = {-66, -17, 3, 6, 0, 117, -51, 2, 0, 98, 32, 0, 0};
        public static final byte[] INCREMENT = {-66, -17, 3, 6, 0, 19, -51, 4, 0, 98, 32, 0, 0};
        public static final byte[] DECREMENT = {-66, -17, 3, 6, 0, -62, -52, 5, 0, 98, 32, 0, 0};
    }

    /**
     * COMPONENT端口音量设置
     */
    public static final class VOLUME_COMPONENT {
        public static final byte[] GET_VOLUME = {-66, -17, 3, 6, 0, 1, -52, 2, 0, 101, 32, 0, 0};
        public static final byte[] INCREMENT = {-66, -17, 3, 6, 0, 103, -52, 4, 0, 101, 32, 0, 0};
        public static final byte[] DECREMENT = {-66, -17, 3, 6, 0, -74, -51, 5, 0, 101, 32, 0, 0};
    }

    /**
     * HDMI2端口音量设置
     */
    public static final class VOLUME_HDMI_2 {
        public static final byte[] GET_VOLUME = {-66, -17, 3, 6, 0, 97, -50, 2, 0, 109, 32, 0, 0};
        public static final byte[] INCREMENT = {-66, -17, 3, 6, 0, 7, -50, 4, 0, 109, 32, 0, 0};
        public static final byte[] DECREMENT = {-66, -17, 3, 6, 0, -42, -49, 5, 0, 109, 32, 0, 0};
    }

    /**
     * HDMI1端口音量设置
     */
    public static final class VOLUME_HDMI_1 {
        public static final byte[] GET_VOLUME = {-66, -17, 3, 6, 0, -119, -52, 2, 0, 99, 32, 0, 0};
        public static final byte[] INCREMENT = {-66, -17, 3, 6, 0, -17, -52, 4, 0, 99, 32, 0, 0};
        public static final byte[] DECREMENT = {-66, -17, 3, 6, 0, 62, -51, 5, 0, 99, 32, 0, 0};
    }

    /**
     * USB_TYPE_B端口音量设置
     */
    public static final class VOLUME_USB_TYPE_B {
        public static final byte[] GET_VOLUME = {-66, -17, 3, 6, 0, -99, -49, 2, 0, 108, 32, 0, 0};
        public static final byte[] INCREMENT = {-66, -17, 3, 6, 0, -5, -49, 4, 0, 108, 32, 0, 0};
        public static final byte[] DECREMENT = {-66, -17, 3, 6, 0, 42, -50, 5, 0, 108, 32, 0, 0};
    }

    /**
     * USB_TYPE_A端口音量设置
     */
    public static final class VOLUME_USB_TYPE_A {
        public static final byte[] GET_VOLUME = {-66, -17, 3, 6, 0, 69, -52, 2, 0, 102, 32, 0, 0};
        public static final byte[] INCREMENT = {-66, -17, 3, 6, 0, 35, -52, 4, 0, 102, 32, 0, 0};
        public static final byte[] DECREMENT = {-66, -17, 3, 6, 0, -14, -51, 5, 0, 102, 32, 0, 0};
    }

    /**
     * LAN端口音量设置
     */
    public static final class VOLUME_LAN {
        public static final byte[] GET_VOLUME = {-66, -17, 3, 6, 0, -23, -50, 2, 0, 107, 32, 0, 0};
        public static final byte[] INCREMENT = {-66, -17, 3, 6, 0, -113, -50, 4, 0, 107, 32, 0, 0};
        public static final byte[] DECREMENT = {-66, -17, 3, 6, 0, 94, -49, 5, 0, 107, 32, 0, 0};
    }

    /**
     * COMPUTER_IN_2端口音量设置
     */
    public static final class VOLUME_COMPUTER_IN_2 {
        public static final byte[] GET_VOLUME = {-66, -17, 3, 6, 0, -3, -51, 2, 0, 100, 32, 0, 0};
        public static final byte[] INCREMENT = {-66, -17, 3, 6, 0, -101, -51, 4, 0, 100, 32, 0, 0};
        public static final byte[] DECREMENT = {-66, -17, 3, 6, 0, 74, -52, 5, 0, 100, 32, 0, 0};
    }

    /**
     * COMPUTER_IN_1端口音量设置
     */
    public static final class VOLUME_COMPUTER_IN_1 {
        public static final byte[] GET_VOLUME = {-66, -17, 3, 6, 0, -51, -52, 2, 0, 96, 32, 0, 0};
        public static final byte[] INCREMENT = {-66, -17, 3, 6, 0, -85, -52, 4, 0, 96, 32, 0, 0};
        public static final byte[] DECREMENT = {-66, -17, 3, 6, 0, 122, -51, 5, 0, 96, 32, 0, 0};
    }


    /**
     * BLANK 开关及状态查询
     */
    public static final class BLANK {
        /**
         * Int state values, separate from the byte-array requests below.
         */
        public static final int STATE_OFF = 0;
        public static final int STATE_ON = 1;

        /**
         * SET_OFF and SET_ON differ in more than one byte, so a state cannot be switched by
         * changing a single byte of the other array.
         */
        public static final byte[] SET_OFF = {-66, -17, 3, 6, 0, -5, -40, 1, 0, 32, 48, 0, 0};
        public static final byte[] SET_ON = {-66, -17, 3, 6, 0, 107, -39, 1, 0, 32, 48, 1, 0};
        public static final byte[] GET_STATE = {-66, -17, 3, 6, 0, -56, -40, 2, 0, 32, 48, 0, 0};
    }

    /**
     * FREEZE 设置及状态查询
     */
    public static final class FREEZE {
        /**
         * Works like BLANK with a normal/frozen pair and a query, but FREEZE has no state
         * constants of its own.
         */
        public static final byte[] SET_NORMAL = {-66, -17, 3, 6, 0, -125, -46, 1, 0, 2, 48, 0, 0};
        public static final byte[] SET_FREEZE = {-66, -17, 3, 6, 0, 19, -45, 1, 0, 2, 48, 1, 0};
        public static final byte[] GET_STATE = {-66, -17, 3, 6, 0, -80, -46, 2, 0, 2, 48, 0, 0};
    }
    /**
     * ERROR_STATE_GET。
     */
    public static class ERROR_STATE
    {
        /**
         * The only request in this class. The two-byte arrays that follow are reply patterns to
         * compare against.
         */
        public static final byte[] GET_ERROR = {-66, -17, 3, 6, 0, -39, -40, 2, 0, 32, 96, 0, 0};

        /**
         * Each pattern is two bytes long with a zero second byte, and the first byte tells the
         * states apart. NORMAL is all zeros.
         */
        public static final byte[] NORMAL =new byte[]{(byte)0x00,(byte)0x00};
        public static final byte[] COVER_ERROR =new byte[]{(byte)0x01,(byte)0x00};
        public static final byte[] FAN_ERROR = new byte[]{(byte)0x02,(byte)0x00};
        public static final byte[] LAMP_ERROR = new byte[]{(byte)0x03,(byte)0x00};
        public static final byte[] TEMP_ERROR =new byte[]{(byte)0x04,(byte)0x00};
        public static final byte[] AIR_FLOW_ERROR =new byte[]{(byte)0x05,(byte)0x00};
        public static final byte[] COLD_ERROR = new byte[]{(byte)0x07,(byte)0x00};
        public static final byte[] FILTER_ERROR = new byte[]{(byte)0x08,(byte)0x00};

    }

    /**
     * INPUT_SOURCE_set
     * SOURCE_* 为各输入端口对应的代码
     */
    public static class INPUT_SOURCE {
        /**
         * SOURCE_ ints are per-input codes held apart from the SET_ requests. The two are paired
         * only by name, so a new input needs both an int and an array.
         */
        public static final int SOURCE_COMPUTER_IN_1 = 0x0B;
        public static final int SOURCE_COMPUTER_IN_2 = 0x0C;
        public static final int SOURCE_LAN = 0x33;
        public static final int SOURCE_USB_TYPE_A = 0x29;
        public static final int SOURCE_USB_TYPE_B = 0x34;
        public static final int SOURCE_HDMI_1 = 0x1F;
        public static final int SOURCE_HDMI_2 = 0x21;
        public static final int SOURCE_COMPONENT = 0x15;
        public static final int SOURCE_S_VIDEO = 0x16;
        public static final int SOURCE_VIDEO = 0x17;

        /**
         * Each SET_ array selects one input. GET_SOURCE is the matching query.
         */
        public static final byte[] SET_COMPUTER_IN_1 = {-66, -17, 3, 6, 0, -2, -46, 1, 0, 0, 32, 0, 0};
        public static final byte[] SET_COMPUTER_IN_2 = {-66, -17, 3, 6, 0, 62, -48, 1, 0, 0, 32, 4, 0};
        public static final byte[] SET_LAN = {-66, -17, 3, 6, 0, -50, -43, 1, 0, 0, 32, 11, 0};
        public static final byte[] SET_USB_TYPE_A = {-66, -17, 3, 6, 0, 94, -47, 1, 0, 0, 32, 6, 0};
        public static final byte[] SET_USB_TYPE_B = {-66, -17, 3, 6, 0, -2, -41, 1, 0, 0, 32, 12, 0};
        public static final byte[] SET_HDMI_1 = {-66, -17, 3, 6, 0, 14, -46, 1, 0, 0, 32, 3, 0};
        public static final byte[] SET_HDMI_2 = {-66, -17, 3, 6, 0, 110, -42, 1, 0, 0, 32, 13, 0};
        public static final byte[] SET_COMPONENT = {-66, -17, 3, 6, 0, -82, -47, 1, 0, 0, 32, 5, 0};
        public static final byte[] SET_S_VIDEO = {-66, -17, 3, 6, 0, -98, -45, 1, 0, 0, 32, 2, 0};
        public static final byte[] SET_VIDEO = {-66, -17, 3, 6, 0, 110, -45, 1, 0, 0, 32, 1, 0};
        public static final byte[] GET_SOURCE = {-66, -17, 3, 6, 0, -51, -46, 2, 0, 0, 32, 0, 0};

    }

    /**
     * 按键
     */
    public static class CONTRL_BUTTON {

        /**
         * Each BTN_ request is sent on its own as a single key press, and none of them carries a
         * value.
         */
        public static final byte[] BTN_UP = {-66, -17, 3, 6, 0, -75, 105, 1, 0, 19, 18, 40, 0};
        public static final byte[] BTN_LEFT = {-66, -17, 3, 6, 0, 21, 106, 1, 0, 19, 18, 46, 0};
        public static final byte[] BTN_ENTER = {-66, -17, 3, 6, 0, -27, 111, 1, 0, 19, 18, 33, 0};
        public static final byte[] BTN_RIGHT = {-66, -17, 3, 6, 0, -43, 104, 1, 0, 19, 18, 42, 0};
        public static final byte[] BTN_DOWN = {-66, -17, 3, 6, 0, 117, 107, 1, 0, 19, 18, 44, 0};
        public static final byte[] BTN_RESET = {-66, -17, 3, 6, 0, 21, 111, 1, 0, 19, 18, 34, 0};
        public static final byte[] BTN_MENU = {-66, -17, 3, 6, 0, 117, 110, 1, 0, 19, 18, 32, 0};
        /**
         * The _TOGGLE keys flip a state without setting it. Where a known end state is needed, the
         * SET_ requests in POWER, BLANK, FREEZE or MUTE set it directly.
         */
        public static final byte[] BTN_POWER_TOGGLE = {-66, -17, 3, 6, 0, 69, 120, 1, 0, 19, 18, 23, 0};
        public static final byte[] BTN_BLANK_TOGGLE = {-66, -17, 3, 6, 0, -27, 71, 1, 0, 19, 18, 65, 0};
        public static final byte[] BTN_FREEZE_TOGGLE = {-66, -17, 3, 6, 0, -75, 0, 1, 0, 19, 18, -76, 0};
        public static final byte[] BTN_MUTE_TOGGLE = {-66, -17, 3, 6, 0, -43, 74, 1, 0, 19, 18, 82, 0};

    }

    /**
     * 打开或关闭MUTE操作。
     */
    public static class MUTE {
        public static final byte[] SET_TURN_OFF = {-66, -17, 3, 6, 0, 70, -45, 1, 0, 2, 32, 0, 0};
        public static final byte[] SET_TURN_ON = {-66, -17, 3, 6, 0, -42, -46, 1, 0, 2, 32, 1, 0};
        public static final byte[] GET_STATE = {-66, -17, 3, 6, 0, 117, -45, 2, 0, 2, 32, 0, 0};

        /**
         * The two-byte reply patterns for mute state hold the same bytes as POWER.STAET_OFF and
         * STAET_ON, so a match only means something next to the request that produced it.
         */
        public static final byte[] STAET_OFF = new byte[]{(byte) 0x00, (byte) 0x00};
        public static final byte[] STAET_ON = new byte[]{(byte) 0x01, (byte) 0x00};
    }

    /**
     * POWER_SET。
     */
    public static class POWER {
        /**
         * SET_TURN_OFF, SET_TURN_ON and GET_STATE follow the same set/set/query layout as MUTE.
         */
        public static final byte[] SET_TURN_OFF = {-66, -17, 3, 6, 0, 42, -45, 1, 0, 0, 96, 0, 0};
        public static final byte[] SET_TURN_ON = {-66, -17, 3, 6, 0, -70, -46, 1, 0, 0, 96, 1, 0};
        public static final byte[] GET_STATE = {-66, -17, 3, 6, 0, 25, -45, 2, 0, 0, 96, 0, 0};

        /**
         * Reply patterns for the power state, matched after GET_STATE.
         */
        public static final byte[] STAET_OFF = new byte[]{(byte) 0x00, (byte) 0x00};
        public static final byte[] STAET_ON = new byte[]{(byte) 0x01, (byte) 0x00};
        /**
         * A third state besides on and off, so a caller reading power state cannot treat "not on"
         * as off.
         */
        public static final byte[] STAET_COOL_DOWN = new byte[]{(byte) 0x02, (byte) 0x00};



    }
}
