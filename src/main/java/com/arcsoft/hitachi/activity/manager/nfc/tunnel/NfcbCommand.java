/*
 * Builds tag-memory read and write commands. The command mode, whether encryption is on and the
 * key type are packed into the high nibble of the address's first byte. These settings come from
 * the constructor or the setters. Each build method reads them at call time, so a change affects
 * only commands built later.
 */
package com.arcsoft.hitachi.activity.manager.nfc.tunnel;

public class NfcbCommand {
    /**
     * commandMode is compared only with TUNEL_MODE, so any other value, RF_MODE included, builds
     * the RF form. keyType is compared only with FAMLITY_KEY, so NO_KEY and PRIVATE_KEY get the
     * same other prefix.
     */
    private int commandMode=RF_MODE;
    private boolean EncryptMode=false;
    private int    keyType=FAMLITY_KEY;
    private int     maxLength ;
    public static final int NO_KEY=0x100;
    public static final int PRIVATE_KEY = 0x10;
    public static final int FAMLITY_KEY=1;
    public static final int TUNEL_MODE=0x10;
    public static final int RF_MODE = 1;
    public NfcbCommand(int iMaxLength, int iCommandMode, boolean iEncryptMode, int iKeyType)
    {
        this.maxLength = iMaxLength;
        this.commandMode = iCommandMode;
        this.EncryptMode = iEncryptMode;
        this.keyType = iKeyType;
    }

    public void setCommandMode(int iCommandMode)
    {
        this.commandMode = iCommandMode;
    }

    public int getCommandMode()
    {
        return this.commandMode;
    }

    public void setEncryptMode(boolean iEncryptMode, int iKeyType)
    {
        this.EncryptMode = iEncryptMode;
        this.keyType = iKeyType;
    }

    public boolean getEncryptMode()
    {
        return this.EncryptMode;
    }

    public int getKeyType()
    {
        return this.keyType;
    }

    /**
     * Returns five bytes, or null when Address has fewer than two bytes. Byte 2 keeps the low
     * nibble of Address[0] and takes its high nibble from the settings: tunnel encrypted 0x7
     * (FAMLITY_KEY) or 0x6, tunnel plain 0x4, RF encrypted 0x3 or 0x2, RF plain 0x0. Example:
     * Address {0x12, 0x34} in tunnel plain mode gives byte 2 0x42 and byte 3 0x34.
     */
    public byte[] getReadCmd(int iLength, byte[] Address)
    {
        //Cmd [0]:Class [1]:INS [2][3]:StartAddress [4]:Length
        byte P1 = 0;
        byte P2 = 0;
        // A negative length is treated as 0.
        int Length=iLength<0?0:iLength;
        byte[] retCmd = new byte[5];
        if(Address.length<2)
            retCmd = null;
        else
        {
            P1 = Address[0];
            P2 = Address[1];

            retCmd[0]=(byte)0x00; //DCCLA
            retCmd[1]=(byte)0xB0; //INS
            if(TUNEL_MODE==this.commandMode)
            {
                if(this.EncryptMode)
                {
                    if(FAMLITY_KEY == this.keyType)
                    {
                        retCmd[2]=(byte)(P1&0x0f|0x70);
                    }
                    else
                    {
                        retCmd[2]=(byte)(P1&0x0f|0x60);
                    }
                }
                else
                {
                    retCmd[2]=(byte)(P1&0x0f|0x40);
                }
            }
            else
            {
                if(this.EncryptMode)
                {
                    if(FAMLITY_KEY == this.keyType)
                    {
                        retCmd[2]=(byte)(P1&0x0f|0x30);
                    }
                    else
                    {
                        retCmd[2]=(byte)(P1&0x0f|0x20);
                    }
                }
                else
                {
                    retCmd[2]=(byte)(P1&0x0f);
                }
            }
            retCmd[3] =P2;
            // Encrypted reads ask for 32 more bytes, cast to a byte. Length 200 encrypted gives
            // 232, stored as 0xE8.
            retCmd[4] =(byte)(this.EncryptMode?Length+32:Length);
        }

        return retCmd;
    }

    /**
     * The body is Length bytes, plus 32 when encrypted, and byte 4 holds that total truncated to a
     * byte. The total is copied from data when plain, and total minus 16 bytes when encrypted, so
     * data must hold at least that many.
     * Example: length 64 plain gives 69 bytes, Lc 64 and 64 copied; encrypted gives 101 bytes, Lc
     * 96 and 80 copied.
     */
    public byte[] getWriteCmd(byte[] data,int iLength,byte[] Address)
    {
        byte P1 = 0;
        byte P2 = 0;
        int Length=iLength<0?0:iLength;
        byte[] retCmd=null;
        // Length is raised by 32 here, before byte 4 and the copy count use it.
        if(this.EncryptMode)
        {
            retCmd = new byte[Length+5+32];
            Length += 32;
        }
        else
            retCmd = new byte[Length+5];

        // The buffer is dropped when Address is too short. Byte 2 then follows the same nibble
        // rules as getReadCmd.
        if(Address.length<2)
            retCmd = null;
        else
        {
            P1 = Address[0];
            P2 = Address[1];

            retCmd[0]=(byte)0x00; //DCCLA
            retCmd[1]=(byte)0xD6; //INS
            if(TUNEL_MODE==this.commandMode)
            {
                if(this.EncryptMode)
                {
                    if(FAMLITY_KEY == this.keyType)
                    {
                        retCmd[2]=(byte)(P1&0x0f|0x70);
                    }
                    else
                    {
                        retCmd[2]=(byte)(P1&0x0f|0x60);
                    }
                }
                else
                {
                    retCmd[2]=(byte)(P1&0x0f|0x40);
                }
            }
            else
            {
                if(this.EncryptMode)
                {
                    if(FAMLITY_KEY == this.keyType)
                    {
                        retCmd[2]=(byte)(P1&0x0f|0x30);
                    }
                    else
                    {
                        retCmd[2]=(byte)(P1&0x0f|0x20);
                    }
                }
                else
                {
                    retCmd[2]=(byte)(P1&0x0f);
                }
            }
            retCmd[3] =P2;
            retCmd[4] =(byte)Length;
            for(int i=0;i<(this.EncryptMode?Length-16:Length);i++)
            {
                retCmd[5+i]=data[i];
            }

        }

        return retCmd;

    }
}
