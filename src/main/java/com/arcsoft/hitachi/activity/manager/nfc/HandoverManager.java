package com.arcsoft.hitachi.activity.manager.nfc;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.arcsoft.hitachi.LOG;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * HandoverManager : 
 * parse projector information from android beam messages .
 * 
 *
 */
public class HandoverManager {
    private static final String TAG="HandoverManager";


    /**
     * needs to get from wsc information
     */
    public static final byte[] TYPE_WFA_WSC = "application/vnd.wfa.wsc"
            .getBytes(Charset.forName("US_ASCII"));
    
    /**
     * parse NDEF, return projector information if handover success . 
     * @param ndefMessage messages return by android beam.
     * @return projector information,null if handover failed.
     */
    public static ProjectorInfo parse(  NdefMessage ndefMessage ) {
        
        ProjectorInfo  peerDevice = null ;
        
        if ( ndefMessage != null ) {
            
            NdefRecord record = ndefMessage.getRecords()[0];
            
            short tnf = record.getTnf();
            byte[] type = record.getType();
            
            LOG.d(TAG,"parse tnf = " +tnf+ " , type = " + new String( type ));
            
            if ( tnf == NdefRecord.TNF_WELL_KNOWN && Arrays.equals( type, NdefRecord.RTD_HANDOVER_SELECT )) {
                peerDevice = parseHandoverSelect(ndefMessage);
            }
        }
        
        return peerDevice ;
    }
    
    /**
     * parse handover select information , return  projector information.
     *  
     * @param ndefMessage coming from android nfc beam, NDEF message.
     * @return ProjectorInfo of the first WSC record, otherwise null.
     */
    static private ProjectorInfo parseHandoverSelect(NdefMessage ndefMessage) {
        
        ProjectorInfo  peerDevice = null ;
        
        NdefRecord[] ndefRecords = ndefMessage.getRecords();
        
        for (NdefRecord ndefRecord : ndefRecords ) {
            
            short tnf = ndefRecord.getTnf();
            byte[] type = ndefRecord.getType();
            
            LOG.d(TAG,"parseHandoverSelect tnf = " +tnf+ " , type = " + new String( type ));
            
            if ( tnf == NdefRecord.TNF_MIME_MEDIA && Arrays.equals(type,TYPE_WFA_WSC) ) {
                byte[] payloads = ndefRecord.getPayload() ;
                peerDevice = parseProjectorInfo(payloads);
                break ;
            }
        }
        return peerDevice;
        
    }
    
    private static ProjectorInfo parseProjectorInfo( byte[] payloads ) {
        
        LOG.d(TAG,"parseProjectorInfo" );
        
        ProjectorInfo  projectorInfo = new ProjectorInfo(payloads) ;
        
        return projectorInfo;
    }

}
