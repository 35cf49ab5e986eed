package com.arcsoft.p2p;

/**
 * Answer to a file event: whether the transfer is accepted and where the received file goes.
 */
public class TransSessionEvent
{
    public boolean accept;
    public String get_receive_file_path;
};
