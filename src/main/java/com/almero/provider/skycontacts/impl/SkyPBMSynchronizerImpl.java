/*
 * Writes and deletes contact and group records through one call, fw_qmi_sky, on the phone-book
 * service that ServiceManager returns under "skyusimphonebook". Each method picks that call's op
 * code, sub id, size and bytes. updateContact filters name and email text for one operator, packs
 * the fields with usimToByteBuffer and retries the write up to five times, dropping or trimming
 * fields when the reply payload carries certain codes. usimToByteBuffer leaves the field count and
 * raw byte total in two static fields that updateContact reads right after it, so the two calls
 * must stay paired. Replies are read only through the reflectively created skyUSimContacts helper,
 * whose getRecordId and getPayload decide success.
 */
package com.almero.provider.skycontacts.impl;

import android.content.ContentValues;
import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.telephony.ISkyIccPhoneBook;
import com.almero.provider.skycontacts.DeviceInfo;
import com.almero.provider.skycontacts.SkyPBMSynchronizer;
import com.almero.providers.skyusimcontacts.SkyUSimContacts;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class SkyPBMSynchronizerImpl extends SkyPBMSynchronizer{
    /**
     * Not final, so every debug log call here runs, including those that print contact values,
     * unless the value is changed at runtime.
     */
    private static boolean DBG = true;
    private static final String TAG = "USimPBMSynchronizer";
    public static final String SKYUSIMCONTACTS_CLASS_NAME = "com.almero.providers.skyusimcontacts.impl.SkyUSimContactsImpl";
    /**
     * Created once in the static block below; every reply decoding and the group field length
     * check go through it.
     */
    private static SkyUSimContacts skyUSimContacts = null;
    /**
     * Reset and rebuilt by each usimToByteBuffer call; updateContact passes it with
     * total_data_size as the count and size arguments, so no other packing may run between the
     * two.
     */
    private static int field_count = 0;//0~4인덱스 감안
    /**
     * Sums raw field bytes only, without the five-byte headers: for a packed 2-byte name and
     * 7-byte number it is 9 while the buffer holds 21 bytes.
     */
    private static int total_data_size = 0;
	static {
	   
        Class<?> klass = null;

        try {
            // Loading by name means a class that cannot be found or built throws a
            // RuntimeException out of class initialisation, so this class cannot be used with a
            // null helper.
            klass = Class.forName(SKYUSIMCONTACTS_CLASS_NAME);
            skyUSimContacts = (SkyUSimContacts) klass.newInstance();

        } catch (final ClassNotFoundException ex) {
            throw new RuntimeException(SKYUSIMCONTACTS_CLASS_NAME + " could not be loaded", ex);
        } catch (final InstantiationException ex) {
            throw new RuntimeException(SKYUSIMCONTACTS_CLASS_NAME + " could not be instantiated", ex);
        } catch (final IllegalAccessException ex) {
            throw new RuntimeException(SKYUSIMCONTACTS_CLASS_NAME + " could not be instantiated", ex);
        }
    }
    
    @Override
    public int updateContact(Context context, int recordId, ContentValues values) {    	
    	if(DBG)log("updateContact : "+values);
        // A null map returns Integer.MIN_VALUE, the failure value every int method here uses.
        if (values == null){
            return Integer.MIN_VALUE;
        }else if(DeviceInfo.equalsOperator("KT")){        
            if(values.containsKey("name")){
                String tmp_name = values.getAsString("name");
                if (!TextUtils.isEmpty(tmp_name)){
                    ByteBuffer valid_name = getKTValidKSC5601(tmp_name);
                    if (valid_name == null){
                        return Integer.MIN_VALUE;
                    }
                    try{
                        tmp_name = new String(valid_name.array(),"KSC5601");
                    }catch(UnsupportedEncodingException e){
                        e.printStackTrace();
                    }
                    // A name made only of dropped characters becomes empty and is replaced by the
                    // platform's unknown-name string instead of failing.
                    if(tmp_name.length() == 0)
                        tmp_name = context.getString(android.R.string.unknownName);
                    values.put("name",tmp_name);
                }
            }
            
            if(values.containsKey("email")){
				String tmp_email = values.getAsString("email");
				if (!TextUtils.isEmpty(tmp_email)){
					ByteBuffer valid_email = getKTValidKSC5601(tmp_email);
					if (valid_email == null){
						return Integer.MIN_VALUE;
					}
					try{
						tmp_email = new String(valid_email.array(),"KSC5601");
					}catch(UnsupportedEncodingException e){
						e.printStackTrace();
					}
					values.put("email",tmp_email);
				}
            }
        }
        
        int dbIndex = Integer.MIN_VALUE;
        
        try{
	        ISkyIccPhoneBook iIccPb = ISkyIccPhoneBook.Stub.asInterface(ServiceManager.getService("skyusimphonebook"));
	        
            // With no bound service nothing is written and the failure value is returned.
            if (iIccPb == null)
	        	return Integer.MIN_VALUE;
	        
	        // Keys 0 to 4 are the indices usimToByteBuffer walks in order, so they also fix the
	        // order of fields in the packed bytes.
	        Map<Integer,String> mNewData = new HashMap<Integer,String>(); //이름,번호,추가번호,그룹id,이메일
	        int inputBasicField = 0;
	        byte[] btdata = null; 			
	        
	        // Each field gets its own hex digit; the mask is only tested for zero and has single
	        // flags cleared when the service rejects a field, so values holding only a group id
	        // send nothing.
	        int field_name = 0x1;
	        int field_number = 0x10;
	        int field_add_number = 0x100;
	        int field_email = 0x1000;
	        
	        
	        if (values.containsKey("name")){
		        mNewData.put(0, values.getAsString("name"));
		        inputBasicField |= field_name;
	        }
            if (values.containsKey("number")){
		        mNewData.put(1, values.getAsString("number"));
		        inputBasicField |= field_number;
	        }
            if (values.containsKey("addnumber")){
		        mNewData.put(2, values.getAsString("addnumber"));
		        inputBasicField |= field_add_number;
	        }
            if (values.containsKey("group_id")){
                //그룹 id는 필드 플래그에 포함하지 않는다
                mNewData.put(3, values.getAsString("group_id"));
            }
            if (values.containsKey("email")){
                mNewData.put(4, values.getAsString("email"));
                inputBasicField |= field_email;
            }
            
            if(inputBasicField != 0){                

		        // Any nonzero start lets the loop run; 0 marks success.
		        int fw_result = 17;
		        int index = 0;
		        int retry_limit = 5;
		        while(inputBasicField != 0 && fw_result != 0){
	                // index counts every pass, including passes where packing returned null, so at
	                // most five writes are sent.
	                if(index++ >= retry_limit){
	                	break;
	                }
	                ByteBuffer data = usimToByteBuffer(mNewData);	                
	                if(data == null){
	                    continue;
	                }
	                // Read straight after packing because usimToByteBuffer resets and refills the
	                // static totals.
	                int data_size = total_data_size;
		        	btdata = data.array();
                    String payload;
					byte[] res = iIccPb.fw_qmi_sky(3,recordId,field_count,data_size,btdata);
			        
			        payload = skyUSimContacts.getPayload(res);
			        // An empty payload is the success shape; the record id in the reply then
			        // decides whether this pass counts.
			        if(TextUtils.isEmpty(payload)){
	                    if(DBG) log("fw_qmi_write_record_sky success.");
	                    
		            	dbIndex = skyUSimContacts.getRecordId(res);
	                    
	                    if(recordId == 0){	
	                    	//새로 삽입 : 성공하면 dbIndex는 0보다 크다
	                    	if(dbIndex > 0){
	                    		fw_result = 0; //성공
	                    		break;
	                    	}
	                    }else{	
	                    	//기존 아이디 업데이트 : 성공이면 dbIndex==recordId
	                    	if(recordId == dbIndex){
	                    		fw_result = 0; //성공
	                    		break;
	                    	}
	                    	// An update whose reply names another id is not accepted, and the next
	                    	// pass resends the same data.
	                    	dbIndex = Integer.MIN_VALUE;
	                    }	    
			        }else{
		            	// A non-empty payload is read as a decimal code; codes other than the
		            	// three below leave the data unchanged, so the next pass resends it.
		            	fw_result = Integer.parseInt(payload);
	                    
	                    if(DBG) log("fw_qmi_write_record_sky() : result : " + fw_result);
	                    
		            	switch(fw_result){
		            	case 201 :
		            		if(DBG) log("fw_qmi_write_record_sky fail : QMI_ERR_MEM_FULL_EMAIL_V01("+fw_result+")");
		            		// Removing email from both values and the map and clearing its flag
		            		// makes the next pass send the record without it; once no flagged
		            		// field remains the loop ends.
		            		values.remove("email");
		            		mNewData.remove(4);
		            		inputBasicField ^= field_email;
		            		break;
		            	case 202 :
	                        if(DBG) log("fw_qmi_write_record_sky fail : QMI_ERR_MEM_FULL_ANR_V01("+fw_result+")");
					        values.remove("addnumber");
				            mNewData.remove(2);
				            inputBasicField ^= field_add_number;
		            		break;
		            	case 203 :
		            	    if(DBG) log("fw_qmi_write_record_sky fail : QMI_ERR_MEM_FULL_EXT_V01("+fw_result+")");
		            		// A non-empty additional number longer than 20 characters is trimmed
		            		// first, and then the main number is left alone for this pass.
		            		if(values.containsKey("addnumber")){
		            			String add = values.getAsString("addnumber");
		            			if(!TextUtils.isEmpty(add)){
			            			if(add.length() > 20){
			            				add = getCutUTFString(add,20);
			            				values.put("addnumber",add);
			            				mNewData.put(2, add);
			            				break;
			            			}
		            			}
		            		}
	                        // Otherwise the main number is trimmed the same way, e.g. a 25-digit
	                        // number keeps its first 20; when neither exceeds 20 characters
	                        // nothing changes and the same bytes are resent.
	                        if(values.containsKey("number")){
	                        	String num = values.getAsString("number");
	                        	if(!TextUtils.isEmpty(num)){
	                            	if(num.length() > 20){
	                            		num = getCutUTFString(num,20);
	                            		values.put("number",num);
	                            		mNewData.put(1, num);
	                            	}
	                        	}
	                        	break;
		            		}
		            		break;
		            	default:
		            	    break;
		            	}
			        }	
		        }
		        
		        if(DBG) log("write index :"+recordId);
            }
        } catch (RemoteException ex) {
            Log.d(TAG, ex.toString());
        } catch (SecurityException ex) {
            Log.d(TAG, ex.toString());
        }
        
        // Returns the id from the last empty-payload reply (Integer.MIN_VALUE when an update's id
        // did not match), or Integer.MIN_VALUE if no write was attempted or none succeeded.
        return dbIndex;
    }

	@Override
	public int updateGroup(int recordId, ContentValues values){
		if(DBG) log("updateGroup()");
		
		if(values == null){
			return Integer.MIN_VALUE;
		}
		
		if(!values.containsKey("name")){
			return Integer.MIN_VALUE;
		}
		
		// A non-positive length for field 5 means the group field is unsupported, and the call
		// fails before the service is contacted.
		int group_len = skyUSimContacts.getFieldLength(5,  0);
		if(group_len <= 0){
			Log.e(TAG,"GAS field not surpported.");
			return Integer.MIN_VALUE;
		}
		
		if(DeviceInfo.equalsOperator("KT")){		
	        String tmp_name = values.getAsString("name");
	        if (tmp_name == null){
		        return Integer.MIN_VALUE;
            }
	        ByteBuffer valid_name = getKTValidKSC5601(tmp_name);
	        if (valid_name == null){
		        return Integer.MIN_VALUE;
            }
	        try{
		        tmp_name = new String(valid_name.array(),"KSC5601");
            }catch(UnsupportedEncodingException e){
		        e.printStackTrace();
            }
	        // Unlike contact names, a group name emptied by filtering fails rather than being
	        // replaced.
	        if(tmp_name.length() == 0){
		        return Integer.MIN_VALUE;
            }
	        values.put("name",tmp_name);
		}
		
		String group_name = values.getAsString("name");
		int new_id = Integer.MIN_VALUE;
		if(group_name == null){
			return Integer.MIN_VALUE;
		}
		
		try{
	        ISkyIccPhoneBook iIccPb = ISkyIccPhoneBook.Stub.asInterface(ServiceManager.getService("skyusimphonebook"));
	
	        if (iIccPb != null) {
	        	int data_size = 0;
		    	byte[] btdata = null; 
		    	try{
			        // If encoding fails, btdata stays null and data_size 0, and the call still
			        // goes out with them.
			        btdata = group_name.getBytes("KSC5601");
			        data_size = btdata.length;
		    	}catch(UnsupportedEncodingException e){
		    		Log.e(TAG,e.toString());
		    	}
				// Id 0 inserts with sub id 0 and accepts only a positive id from the reply; any
				// other id updates with sub id 1 and returns whatever id the reply carries,
				// unchecked.
				if(recordId == 0){
					
					//새로 삽입하는 경우.
					int sky_op = 6;
					int record_id = recordId;
					int sub_id = 0;
					byte[] result = iIccPb.fw_qmi_sky(sky_op, record_id, sub_id, data_size, btdata);
	            	new_id = skyUSimContacts.getRecordId(result);
		            log("insertGroup "+Integer.toString(new_id));
		            
					if(new_id > 0){
						return new_id;
					}else{
						return Integer.MIN_VALUE;
					}
				}else{
					//기존의 아이디를 업데이트.
					int sky_op = 6;
					int record_id = recordId;
					int sub_id = 1;
					byte[] result = iIccPb.fw_qmi_sky(sky_op, record_id, sub_id, data_size, btdata);
	            	new_id = skyUSimContacts.getRecordId(result);
					return new_id;
				}
			}
        } catch (RemoteException ex) {
            Log.d(TAG, ex.toString());
        } catch (SecurityException ex) {
            Log.d(TAG, ex.toString());
        }
		
		// Reached only when the service is missing or the call throws, so new_id is still
		// Integer.MIN_VALUE.
		return new_id;
	}

    @Override
    public boolean deleteContact (int recordId) {
    	if(DBG) log("deleteContact()"+recordId);
    	
    	// Ids of 0 or below are never sent.
    	if(recordId <= 0){
    		return false;
    	}        
    	try{
			ISkyIccPhoneBook iIccPb = ISkyIccPhoneBook.Stub.asInterface(ServiceManager.getService("skyusimphonebook"));
	
	        if (iIccPb != null) {
	            // Op 4 carries no data; the delete counts only when the reply's record id equals
	            // the requested one.
	            byte[] res = iIccPb.fw_qmi_sky(4, recordId, 0, 0, null);
		        int fw_result = skyUSimContacts.getRecordId(res);
		        if(DBG) log("fw_qmi_del_record_sky has returned resultId : "+fw_result);
		        
		        if(fw_result == recordId){
		            if(DBG) log("deleteContact() Succes.");
		        	return true;
		        }
			}
        } catch (RemoteException ex) {
            Log.d(TAG, ex.toString());
        } catch (SecurityException ex) {
            Log.d(TAG, ex.toString());
        }
    	return false;
    }
	
	@Override
	public boolean deleteGroup (int recordId){
		if(DBG) log("deleteGroup()");
		if(DBG) log("recordId : "+Integer.toString(recordId));
			
		if(recordId <= 0){
			return false;
		}
		
		try{
            ISkyIccPhoneBook iIccPb = ISkyIccPhoneBook.Stub.asInterface(ServiceManager.getService("skyusimphonebook"));

            if (iIccPb != null) {
    			// Group removal uses op 6 like insert and update, set apart by sub id 2, and
    			// succeeds only when the reply echoes recordId.
    			int sky_op = 6;
    			int record_id = recordId;
    			int sub_id = 2;
    			byte[] result = iIccPb.fw_qmi_sky(sky_op, record_id, sub_id, 0, null);
                int resultValue = skyUSimContacts.getRecordId(result);
    			if(resultValue == recordId){
    				return true;
    			}
			}
		} catch (RemoteException ex) {
            Log.d(TAG, ex.toString());
        } catch (SecurityException ex) {
            Log.d(TAG, ex.toString());
        }
		
		return false;
	}

	@Override
	public ByteBuffer usimToByteBuffer(Map<Integer,String> usimData){
		// Starts empty and is replaced by a larger copy for each field, so the returned array is
		// exactly the packed length.
		ByteBuffer data = ByteBuffer.allocate(0);
		ByteBuffer rawData = null;
		byte[] headerData = null;
		int dataLength = 0;
		String mKey = null;

		// Resetting the shared totals here keeps them describing the buffer this call returns, not
		// an earlier one.
		field_count = 0;
		total_data_size = 0;
		
		// Missing or empty entries are skipped, so field_count counts only fields actually packed,
		// from 0 to 5.
		for(int i=0 ; i<5 ; i++){    		
			headerData = null;
			rawData = null;
			mKey = usimData.get(i);
			
			if(DBG) log(String.format("UsimToByteBuffer() : usimData.get(%d,%s)",i,mKey));
			
			if(mKey != null && mKey.length() > 0){
	        	if(DBG) log("UsimToByteBuffer() ??? ");
				try {
					if(i==0){
						if(DeviceInfo.equalsOperator("KT")){
							// The name goes through the byte filter here, so a name made only of
							// dropped characters is still packed, with length 0000; a null result
							// skips the field.
							rawData = getKTValidKSC5601(mKey);
						}else{
							byte[] ksc5601Data = mKey.getBytes("KSC5601");
							rawData =  ByteBuffer.allocate(ksc5601Data.length);
							rawData.put(ksc5601Data);
						}
	                } else {
	                    		if(i==1 || i==2){
								if(DeviceInfo.equalsOperator("KT")){
								    // For this operator, ';' and ',' in numbers are rewritten as
								    // the letters D and C before encoding.
								    mKey = mKey.replaceAll(";", "D");
								    mKey = mKey.replaceAll(",", "C");
								}
	                    		}
	                    		byte[] ksc5601Data = mKey.getBytes("KSC5601");
						rawData = ByteBuffer.allocate(ksc5601Data.length);
	
						if(rawData == null)
							return null;
						rawData.put(ksc5601Data);
					}
					if(rawData != null){
						// dataLength is the raw byte count, e.g. 7 for "0101234" at index 1,
						// giving header "100007" and bytes "1000070101234".
						dataLength = rawData.array().length;
						// 헤더: 필드 인덱스 1자리 + 데이터 길이 4자리
						headerData = String.format("%01d%04d",i,dataLength).getBytes("KSC5601");
						if(headerData == null){
	                        return null;
						}
					}
	            }catch(UnsupportedEncodingException e){
					Log.e(TAG,e.toString());
				}
				if(headerData != null && rawData != null){
					// Copies the old bytes, then the header, then the raw field into a fresh
					// buffer; total_data_size grows by the raw length only.
					ByteBuffer newData = ByteBuffer.allocate(data.array().length + headerData.length + dataLength);
					System.arraycopy(data.array(), 0, newData.array(), 0, data.array().length);
					System.arraycopy(headerData, 0, newData.array(), data.array().length, headerData.length);
					System.arraycopy(rawData.array(), 0, newData.array(), data.array().length+headerData.length, dataLength);
					data = newData;
					field_count += 1;
					total_data_size += dataLength;
				}
			}
		}
		return data;
	}

	@Override
	public ByteBuffer getKTValidKSC5601(String str){
		
	   // A null string gives null, which callers treat as failure.
	   if (str == null) return null;  
	   
	   if(DBG)log("getKTValidKSC5601("+str+")");
	   
	   ByteBuffer byteBuffer = null;
	   // Lowest and highest allowed two-byte pairs; a pair is kept only when it lies between them
	   // inclusive, compared first byte then second.
	   byte[] ksc5601_start = new byte[2];
	   ksc5601_start[0] = (byte)0xa1;
	   ksc5601_start[1] = (byte)0xa1;
	   byte[] ksc5601_end = new byte[2];
	   ksc5601_end[0] = (byte)0xfd;
	   ksc5601_end[1] = (byte)0xfe;
	   
	   byte k1 = ksc5601_start[0];
	   byte k2 = ksc5601_start[1];
	   byte e1 = ksc5601_end[0];
	   byte e2 = ksc5601_end[1];
	   
       try{
    	   byte[] ksc5601Data = str.getBytes("KSC5601");
	       byteBuffer =  ByteBuffer.allocate(ksc5601Data.length);
	       int index = 0;
	       int len = ksc5601Data.length;
	       int place = 0;
	    	
	       while(index < len){
	    	   byte b1 = ksc5601Data[index];
			   // Java bytes are signed, so 0 to 127 is exactly the single-byte range; any other
			   // byte starts a pair, and signed comparison keeps the order among bytes 0x80 to
			   // 0xFF.
			   if(b1 >= 0 && b1 <= 127){
			     //ascii
				   index++;                  
				   byteBuffer.put(b1);
				   if(DBG)log("getKTValidKSC5601() ascii");
			   }else{
				   byte b2 = ksc5601Data[index+1];
				   if(DBG)log(String.format("b1(%d), b2(%d), k1(%d), k2(%d)",b1,b2,k1,k2));
				   if((b1 < k1 || (b1 == k1 && b2 < k2)) || (b1 > e1 || (b1 == e1 && b2 > e2))){
					 //ksc5601 invalid
					   index+=2;
					   if(DBG)log("getKTValidKSC5601() ksc5601 invalid");
				   }else{
					 //ksc5601 valid
					   index ++;
					   byteBuffer.put(b1);
					   index ++;
					   byteBuffer.put(b2);
					   if(DBG)log("getKTValidKSC5601() ksc5601 valid");
				   }                
			   }
	       }
	       
	       // position() is the count of kept bytes; the exact-size copy matters because callers
	       // use array() and its length directly, e.g. "a" plus one dropped pair yields one byte.
	       place = byteBuffer.position();
	       ByteBuffer newData = ByteBuffer.allocate(place);
	       System.arraycopy(byteBuffer.array(), 0, newData.array(), 0, place);
	       byteBuffer = newData;
       }catch(UnsupportedEncodingException e){
    	   Log.e(TAG,e.toString());
       }
       // Still null if encoding failed.
       return byteBuffer;
	}


    @Override
    public String getCutUTFString(String str,int len){
    	if(DBG)log("getCutUTFString str : "+str+" len : "+len);
    	
    	String utf = "";
    	int nLength = 0;
    	try{
    		// If encoding fails, nLength stays 0 and the string is returned whole.
    		nLength = str.getBytes("KSC5601").length;
    	}catch(UnsupportedEncodingException e){
    		if(DBG)log("UnsupportedEncodingException e : "+e);
    	}
    	
    	if(DBG)log("nLength : "+nLength+" len : "+len);
    	
		// Only a string whose encoded length exceeds len is cut: each char above 127 counts two
		// bytes, others one, and copying stops at the first char that does not fit. For "abc가나"
		// with len 5 the encoding is 7 bytes, a, b and c reach 3, 가 reaches 5, and 나 would need 7,
		// so "abc가" is returned.
		if(nLength>len) {
			int BSize = 0;
			int nStrLen = str.length();
			StringBuffer sbStrBuf = new StringBuffer();
			
			// ASCII가 아닌 문자는 2바이트로 계산한다
			for(int j=1;j<=nStrLen;j++) {
				if(str.charAt(j-1) > 127) {
					if(len > (BSize+1)) {
						BSize = BSize + 2;		
						sbStrBuf.append(str.charAt(j-1));
					}
					else break;				
				} else {
					if(len > BSize) {
						BSize++;
						sbStrBuf.append(str.charAt(j-1));
					} else break;
				}
			}
			
			if(DBG) log("buffer.toString() : "+ sbStrBuf.toString());
			
			utf = sbStrBuf.toString();
			return utf;		
		}else{
			utf = str;
			if(DBG) log("return str; : "+ utf);
			return utf;
		}
	}

    /**
     * Every debug message goes to the log under TAG at debug level.
     */
    protected void log(String msg) {
    	Log.d(TAG,msg);
    }
}
