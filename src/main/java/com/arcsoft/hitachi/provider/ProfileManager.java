/*
 * Validates and stores device profiles (name, device name, IP, UUID, two passwords, serial number)
 * in the profile table through the ContentResolver at ProfileDBAdapter.CONTENT_URI. It is a
 * singleton: init must run before getInstance returns anything but null. update runs its field
 * checks in a fixed order and then chooses between insert, update and ERROR_SAME_RECORD.
 * updateUUID and updateProfileItem refresh rows from renderers that RemotePlayManager discovers.
 * updateProfileItem also reports when a renewed profile matches the IP and name given through
 * setQRCodeInfo.
 */
package com.arcsoft.hitachi.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.arcsoft.dlna.DMRender;
import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.provider.ProfileDBAdapter.ProfileColumns;
import com.arcsoft.mobilecamera.utils.InputUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfileManager {
    public static final int PROFILE_COUNT_MAX = 32;
    
    /**
     * Negative codes returned by update; 0 means every check passed.
     */
    public static final int ERROR_PROFILE_NAME = -16;
    public static final int ERROR_PROFILE_DEVICE = -32;
    public static final int ERROR_PROFILE_IP = -48;
    public static final int ERROR_PROFILE_NAME_DUPLICATE = -64;
    public static final int ERROR_SAME_RECORD = -80;
    public static final int ERROR_PROFILE_IP_DUPLICATE = -96;
    
    
    private static final String TAG = "ProfileManager";
    private Context mContext;
    /**
     * Created once by init; a later init with another Context keeps the first one.
     */
    private static ProfileManager mInstance;
    /**
     * Renderer IP and name set by setQRCodeInfo; updateProfileItem clears both when a renewed
     * profile matches them.
     */
    private String mQRCodeDmrIp, mQRCodeDmrName;
    
    public static void init(Context context) {
        if (mInstance == null) {
            mInstance = new ProfileManager(context);
        }
    }
    
    public static ProfileManager getInstance() {
        return mInstance;
    }
    
    private ProfileManager(Context context) {
        mContext = context;
    }
    
    private Context getContext() {
        return mContext;
    }
    
    /**
     * Adds or updates a profile.
     */
    public int update(Profile p) {        
        // _id is null for a profile never read from the table, which makes the private update
        // insert a new row.
        return update(p._id, p.uuid, p.name, p.device, p.ip, p.pwdPresent, p.pwdControl, p.serialNumber);
    }
    
    /**
     * Adds or updates a profile.
     * @return 0 on success, otherwise one of the ERROR_* codes
     */
	private int update(String _id, String uuid, String name, String device, String ip, String pwdPresent,
            String pwdControl, String serialNumber) {
        
        // 1. Checks the name of the profile: the entered name can't be empty
        if (!checkProfileName(name)) {
            return ERROR_PROFILE_NAME;
        }
        // 2. Checks the device of the profile: the entered device can't be empty
        if (!checkProfileDevice(device)) {
            return ERROR_PROFILE_DEVICE;
        }
        // 3.Checks the ip of the profile
        if (!checkProfileIP(ip)) {
            return ERROR_PROFILE_IP;
        }
        // 4.Checks the name of the profile:
        // the entered name can't already exist in the DB
        if (checkProfileDuplicate(_id, name, ProfileColumns.NAME)) {
            return ERROR_PROFILE_NAME_DUPLICATE;
        }
        // 5.Checks the ip of the profile:
        // the entered ip can't already exist in the DB
        if (checkProfileDuplicate(_id, ip, ProfileColumns.IP_ADDRESS)) {
            return ERROR_PROFILE_IP_DUPLICATE;
        }

        // 6.Adding/Upgrading the 'profile' table
        ContentValues values = new ContentValues();
        values.put(ProfileColumns.UUID, uuid);
        values.put(ProfileColumns.NAME, name);
        values.put(ProfileColumns.DEVICE, device);
        values.put(ProfileColumns.IP_ADDRESS, ip);
        values.put(ProfileColumns.PRESENT_PASSWORD, pwdPresent);
        values.put(ProfileColumns.CONTROL_PASSWORD, pwdControl);
        values.put(ProfileColumns.CONTROL_PASSWORD, pwdControl);
        values.put(ProfileColumns.SERIAL_NUMBER, serialNumber);
        
        String where = null;
        String whereArgs[] = null;
        Cursor result = null;
        // With a non-empty uuid the existing record is looked up by uuid; otherwise it is looked
        // up by the device and IP pair.
        if (uuid != null && uuid.equals("") == false) {
        	where = ProfileColumns.UUID + "=?";
            whereArgs = new String[]{
                    uuid
                    };
		} else {
			where = ProfileColumns.DEVICE + "=? and " + ProfileColumns.IP_ADDRESS + "=?";
            whereArgs = new String[]{
            		device,
            		ip
                    };
		}
        result = getContext().getContentResolver().query(
        		ProfileDBAdapter.CONTENT_URI,
                null,
                where,
                whereArgs,
                null);
        if (result != null && result.getCount() > 0) {
        	// Only the first match is compared. If it is this profile's own row, that row is
        	// updated by _id. Any other row means another profile already holds this uuid or
        	// device and IP; e.g. a new profile with uuid u1, while row 3 holds u1 under another
        	// name and IP, returns ERROR_SAME_RECORD.
        	if (result.moveToFirst() && _id !=null && _id.equals(result.getString(0))) {
        		where = ProfileColumns._ID + "=?";
        		whereArgs = new String[]{
        				_id
        		};
        		getContext().getContentResolver()
        		.update(
        				ProfileDBAdapter.CONTENT_URI,
        				values,
        				where,
        				whereArgs);
        		result.close();
        	} else {
        		result.close();
        		return ERROR_SAME_RECORD;
        	}
		} else {
			if (result != null) {
				result.close();
			}
			// With no match, a profile without _id becomes a new row, and one with _id updates its
			// row in place.
			if (_id == null) {
				getContext().getContentResolver()
				.insert(
						ProfileDBAdapter.CONTENT_URI,
						values);
			}else {
				// Update
				where = ProfileColumns._ID + "=?";
				whereArgs = new String[]{
						_id
						};
				getContext().getContentResolver()
				.update(
						ProfileDBAdapter.CONTENT_URI,
						values,
						where,
						whereArgs);
			}
		}
        // 0 is returned after the write is issued, whatever row count it produced.
        return 0;
    }
    
    /**
     * Writes uuid, device and serial number to row p._id, then deletes the other rows that share
     * that uuid.
     */
    public int updateUUID(Profile p) {
        ContentValues values = new ContentValues();
        values.put(ProfileColumns.UUID, p.uuid);
        values.put(ProfileColumns.DEVICE, p.device);
        values.put(ProfileColumns.SERIAL_NUMBER, p.serialNumber);
        String where = null;
        String whereArgs[] = null;
        Cursor result = null;
        
        where = ProfileColumns._ID + "=?";
        whereArgs = new String[]{
        		p._id
        };
        getContext().getContentResolver()
        	.update(
        			ProfileDBAdapter.CONTENT_URI,
                    values,
                    where,
                    whereArgs);
		where = ProfileColumns.UUID + "=?";
        whereArgs = new String[]{
                p.uuid
                };
        // Sorted by _id ascending, so position 0 holds the lowest _id.
        result = getContext().getContentResolver()
                .query(
                		ProfileDBAdapter.CONTENT_URI,
                        null,
                        where,
                        whereArgs, ProfileColumns._ID
                        );
        if(result != null && result.getCount() > 1) {
        	// Deletes positions count-1 down to 1 and keeps position 0: rows with _id 2, 5 and 9
        	// and the same uuid lose 9 and 5 and keep 2, whichever of them was p.
        	for (int i = result.getCount(); i > 1; i--) {
        		if (result.moveToPosition(i - 1)) {
        			String _id = result.getString(result.getColumnIndex(ProfileColumns._ID));
        			where = ProfileColumns._ID + "=?";
        			whereArgs = new String[]{
        					_id
        			};
        			getContext().getContentResolver()
        			.delete(
        					ProfileDBAdapter.CONTENT_URI,
        					where,
        					whereArgs);
				}
			}
        }
        if (result != null) {
        	result.close();
        }
        
        // Always 0; the row counts of the update and the deletes are not returned.
        return 0;
    }
    
    /**
     * Deletes a profile.
     */
    public int delete(Profile p) {
        // Returns the number of rows deleted, 0 when no row has this _id.
        String where = ProfileColumns._ID + "=?";
        String whereArgs[] = new String[]{
                p._id
                };
        return getContext().getContentResolver()
                .delete(
                		ProfileDBAdapter.CONTENT_URI,
                        where,
                        whereArgs);
    }
    
    /**
     * Gets the profile list
     * @return List<Profile>
     */
    public ArrayList<Profile> getProfileList() {
        ArrayList<Profile> list = new ArrayList<Profile>();
        // The sort clause is picked from ConfigInit.LIST_SETTINGS_SORT_PROFILE by the index
        // ConfigInit.getSortProfile() returns.
        final String SORT_ORDER = ConfigInit.LIST_SETTINGS_SORT_PROFILE[ConfigInit.getSortProfile()];
        Cursor result = getContext().getContentResolver()
                .query(
                		ProfileDBAdapter.CONTENT_URI,
                        null,
                        null,
                        null, SORT_ORDER);
        if (result != null) {
            try {
                LOG.d(TAG, "getCount = " + result.getCount());
                int count = result.getCount();
                for (int i = 0; i < count; i++) {
                    // Columns are read by name, so their order in the cursor doesn't matter; _id
                    // is package-private in Profile and is filled in here.
                    result.moveToPosition(i);
                    Profile p = new Profile();
                    p._id = result.getString(result
                            .getColumnIndex(ProfileColumns._ID));
                    p.uuid = result.getString(result.getColumnIndex(ProfileColumns.UUID));
                    p.name = result.getString(result.getColumnIndex(ProfileColumns.NAME));
                    p.device = result.getString(result.getColumnIndex(ProfileColumns.DEVICE));
                    p.ip = result.getString(result.getColumnIndex(ProfileColumns.IP_ADDRESS));
                    p.pwdPresent = result.getString(result.getColumnIndex(ProfileColumns.PRESENT_PASSWORD));
                    p.pwdControl = result.getString(result.getColumnIndex(ProfileColumns.CONTROL_PASSWORD));
                    p.serialNumber = result.getString(result.getColumnIndex(ProfileColumns.SERIAL_NUMBER));
                    list.add(p);
                }
            } catch (Throwable e) {
            	// Closes the cursor before rethrowing so a failure while reading rows doesn't
            	// leave it open.
            	if (result != null) {
            		result.close();
            	}
            	throw e;
			}
        }
        if(result != null) {
        	result.close();
        }
        return list;
    }
    
    public int getProfileCount() {
        int count = 0;
        // The sort order has no effect on the count.
        final String SORT_ORDER = ConfigInit.LIST_SETTINGS_SORT_PROFILE[ConfigInit.getSortProfile()];
        Cursor result = getContext().getContentResolver()
                .query(
                		ProfileDBAdapter.CONTENT_URI,
                        null,
                        null,
                        null, SORT_ORDER);
        if (result != null) {
        	count = result.getCount();
        	result.close();
        }
        return count;
    }
    
    /**
     * Gets the UUID list
     * @return List<String>
     */
    public ArrayList<String> getUUIDList() {
        ArrayList<String> list = new ArrayList<String>();
        final String SORT_ORDER = ConfigInit.LIST_SETTINGS_SORT_PROFILE[ConfigInit.getSortProfile()];
        Cursor result = getContext().getContentResolver()
                .query(
                		ProfileDBAdapter.CONTENT_URI,
                        null,
                        null,
                        null, SORT_ORDER);
        if (result != null) {
            try {
                LOG.d(TAG, "getCount = " + result.getCount());
                int count = result.getCount();
                for (int i = 0; i < count; i++) {
                    result.moveToPosition(i);
                    // A row with a NULL uuid adds null to the list, and entries come in the same
                    // order as getProfileList.
                    String uuid = result.getString(result.getColumnIndex(ProfileColumns.UUID));
                    list.add(uuid);
                }
            } catch (Throwable e) {
            	if (result != null) {
            		result.close();
            	}
            	throw e;
			}
        }
        if(result != null) {
        	result.close();
        }
        return list;
    }
    
    /**
     * Returns the first matching row's present password, or "" when no row matches, the read fails
     * or the column is NULL.
     */
    public String queryPresentPwdbyUUID(String uuid){
    	
    	 String[] projection = new String[] {
    			 ProfileColumns.PRESENT_PASSWORD 
                 };

    	 Cursor result = getContext().getContentResolver().query(
    			ProfileDBAdapter.CONTENT_URI,
                projection,
                ProfileColumns.UUID + "=?",
                new String[] {
                        uuid
                        },
                null);
    	 
    	 String strPresentPwd = "";
    	 try {
             // Gets the present password for this Profile 
             if (result != null && result.moveToFirst()) {
            	 strPresentPwd = result.getString(0);
             }
         } catch(Exception e){
        	 e.printStackTrace();
         }
         finally {
             if (result != null) {
            	 result.close();
             }
         }
         
         if (strPresentPwd == null) {
        	 strPresentPwd = "";
		}
         
    	return strPresentPwd;
    }
    
    public String queryRemotePwdbyUUID(String uuid){
   	
	   	 String[] projection = new String[] {
	   			 ProfileColumns.CONTROL_PASSWORD 
	                };

	   	 Cursor result = getContext().getContentResolver().query(
	   			ProfileDBAdapter.CONTENT_URI,
	               projection,
	               ProfileColumns.UUID + "=?",
	               new String[] {
	                       uuid
	                       },
	               null);
	   	 
	   	 // Unlike queryPresentPwdbyUUID, this returns null rather than "" when no row matches, the
	   	 // read fails or the value is NULL.
	   	 String strRemotePwd = null;
	   	 try {
            // Gets the control password for this Profile 
            if (result != null && result.moveToFirst()) {
            	strRemotePwd = result.getString(0);
            }
        } catch(Exception e){
       	 e.printStackTrace();
        }
        finally {
            if (result != null) {
            	result.close();
            }
        }
         
    	return strRemotePwd;
    }
    
    /**
     * Every row with this uuid gets the new password, and the number of rows updated is returned.
     */
    public int updateRemotePwdbyUUID(String uuid, String pwd){
    	ContentValues values = new ContentValues();
    	values.put(ProfileColumns.CONTROL_PASSWORD, pwd);
    	
    	String where = ProfileColumns.UUID + "=?";
        String[] whereArgs = new String[]{
                uuid
                };
    	return getContext().getContentResolver().update(ProfileDBAdapter.CONTENT_URI, values, where, whereArgs);
    }
   
    public int updatePresentPwdbyUUID(String uuid, String pwd){
    	ContentValues values = new ContentValues();
    	values.put(ProfileColumns.PRESENT_PASSWORD, pwd);
    	
    	String where = ProfileColumns.UUID + "=?";
        String[] whereArgs = new String[]{
                uuid
                };
    	return getContext().getContentResolver().update(ProfileDBAdapter.CONTENT_URI, values, where, whereArgs);
    }
    
    /**
     * True when at least one row matches both device and IP; false also when the query returns no
     * cursor.
     */
    public boolean hasProfile(String device, String ip) {
        boolean hasProfile = false;
        
        String where = ProfileColumns.DEVICE + "=? and " + ProfileColumns.IP_ADDRESS + "=?";
        String whereArgs[] = new String[] {
            device, ip,
        };
        Cursor result = getContext().getContentResolver().query(
        		ProfileDBAdapter.CONTENT_URI,
                null,
                where,
                whereArgs,
                null);
        
        if (result != null) {
            if(result.getCount() > 0) {
                hasProfile = true;
            }
            result.close();
        }
        
        return hasProfile;
    }
    
    private boolean checkProfileName(String name) {
        // The entered name can't be empty
        return !InputUtils.trim(name).equals("");
    }
    
    public static boolean checkProfileIP(String ip) {
        return InputUtils.checkRegExp("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
            "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|" +
            "25[0-5])$", ip);
    }
    
    private boolean checkProfileDevice(String device) {
        // The entered device can't be empty
        return !InputUtils.trim(device).equals("");
    }
    
    /**
     * Builds the WHERE literal itself, doubling single quotes so O'Neil becomes 'O''Neil'. With a
     * non-null _id the profile's own row is excluded, so saving it again with an unchanged name or
     * IP is not a duplicate. A null cursor counts as no duplicate.
     */
    private boolean checkProfileDuplicate(String _id, String n, String db_column) {
        // The entered value can't already exist in the DB
        
        String where = db_column + " = '" + n.replace("'", "''") + "'";
        if(_id != null) {
            where += " AND " + ProfileColumns._ID + " != '"
                    + _id + "'";
        }
        
        boolean bDuolicate = false;
        
        Cursor result = getContext().getContentResolver()
                .query(
                		ProfileDBAdapter.CONTENT_URI,
                        null,
                        where,
                        null, ProfileColumns._ID);
        
        if(result != null) {
            if(result.getCount() > 0) {
                bDuolicate = true;
            } else {
                bDuolicate = false;
            }
            result.close();
        }
        
        return bDuolicate;
    }
    /**
     * Class representation of the profile
     */
    public static class Profile implements Serializable {
        /**
         * Package-private, so only code in this package sets it; null marks a profile that update
         * inserts.
         */
        String _id;
        public String uuid;
        public String name;
        public String device;
        public String ip;
        public String pwdPresent;
        public String pwdControl;
        public String serialNumber;
        
    }
    
	/**
	 * Fills in a profile from a discovered renderer. Without a uuid, a renderer at the same IP
	 * supplies uuid, name and serial through updateUUID. With a uuid, a renderer whose IP or name
	 * differs renews ip, device and serial through update. Returns true only when that renewal
	 * matches the QR-code IP and name, which are then cleared so the match is reported once.
	 */
	public boolean updateProfileItem(Profile profile) {
		if (TextUtils.isEmpty(profile.uuid)) {
			DMRender render = RemotePlayManager.getInstance().getRenderByIP(profile.ip);
			// The renderer's IP is compared again, so a lookup that returns a different address
			// counts as not found.
			if (render == null || !profile.ip.equals(render.getIp())) {
				return false;
			} else {
				profile.uuid = render.getUUID();
				profile.device = render.getFriendName();
				profile.serialNumber = render.getSerialNumber();
				updateUUID(profile);
				return false;
			}
		} else {
			DMRender render = RemotePlayManager.getInstance().getRenderByUUID(profile.uuid);
			if (render == null || !profile.uuid.equals(render.getUUID())) {
				return false;
			} else {
				// Nothing is written when both IP and name already match the renderer.
				if (!profile.ip.equals(render.getIp()) 
						|| !profile.device.equals(render.getFriendName())) {
					// renew
					profile.ip = render.getIp();
					profile.device = render.getFriendName();
					profile.serialNumber = render.getSerialNumber();
					update(profile);
					if (!TextUtils.isEmpty(mQRCodeDmrIp) && !TextUtils.isEmpty(mQRCodeDmrName)
							&& profile.ip.equals(mQRCodeDmrIp)
							&& profile.device.equals(mQRCodeDmrName)) {
						mQRCodeDmrIp = null;
						mQRCodeDmrName = null;
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * A null or empty value in either field disables the match in updateProfileItem.
	 */
	public void setQRCodeInfo(String sQRCodeDmrIp, String sQRCodeDmrName) {
		mQRCodeDmrIp = sQRCodeDmrIp;
		mQRCodeDmrName = sQRCodeDmrName;
	}
    
}
