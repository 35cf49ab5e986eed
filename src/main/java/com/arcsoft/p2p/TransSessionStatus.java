/*
 * Holds a transfer's percent and speed, as returned by GetFileSessionStatus.
 */
package com.arcsoft.p2p;

public class TransSessionStatus
{
    public float percent;
    public long speed;
};
