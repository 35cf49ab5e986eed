/*
 * Holds fixed integer constants for the protocol: maximum field lengths in Len, and layout values
 * for login records and common packet headers in login_info and CommPacket.
 */
package com.arcsoft.engine.data;

public class ProtocolData {
    public class Len {  
        public static final int MAX_MAC_ADDR_LEN = 12;
        public static final int MAX_EXTID_LEN = 20;
        public static final int MAX_MAIL_LEN = 40;
        public static final int MAX_NAME_LEN = 40;
        public static final int MAX_INFO_LEN = 40;
        public static final int MAX_DEVICENAME_LEN = 40;
    }
    
    public class login_info {
        public static final int password = 84;
        public static final int email = 44;
        public static final int mac_addr = 100;
        public final static int InfoSize = 128;
    }
    
    /**
     * Each offset adds a byte count to an earlier one: verify is 4, cmd is 20, user_id 32, dev_id
     * 36 and user_dev_id 40, so comm_head_size comes to 44.
     */
    public class CommPacket {
        public final static int packet_size = 0;
        public final static int verify = packet_size + 4;
        public final static int dev_type = verify + 20;
        public final static int state = dev_type + 4;
        public final static int cmd = verify + 16;
        public final static int user_id = cmd + 12;
        public final static int dev_id = user_id + 4;
        public final static int user_dev_id = dev_id + 4;
        public final static int comm_head_size = user_dev_id + 4;
    }
}
