/*
 * Unchecked exception that carries a numeric response code and, optionally, the OpsRequest that
 * failed; getMessage appends both to the base message. Constructors taking an OpsResponseCode copy
 * its code and text.
 */
package com.talrebex.ops.exception;

import com.talrebex.ops.dto.OpsRequest;
import com.talrebex.ops.dto.OpsResponseCode;

public class OpsException extends RuntimeException{
 
	private static final long serialVersionUID = 7623788772408639282L;

	/**
	 * 接口响应代码 {@code 0 }代表请求成功,其它代表请求错误
	 */
	private int resCode = OpsResponseCode._100006.getCode();
    
	private OpsRequest opsRequest;

    /**
     * t must be non-null, since its message is read in the super call.
     */
    public OpsException(int resCode,Throwable t){
    	super(t.getMessage(),t);
        this.resCode = resCode;
    }
    
    public OpsException(int resCode,String message,Throwable t){
    	super(message,t);
        this.resCode = resCode;
    }
    
    public OpsException(int resCode,String message){
    	super(message);
        this.resCode = resCode;
    }
    
	public OpsException(OpsRequest opsRequest,int resCode, String message) {
		super(message);
		this.opsRequest = opsRequest;
		this.resCode = resCode;
	}

	public OpsException(OpsRequest opsRequest,int resCode,Throwable t) {
		super(t);
		this.opsRequest = opsRequest;
		this.resCode = resCode;
	}

	public OpsException(OpsRequest opsRequest,int resCode, String message,Throwable t) {
		super(message,t);
		this.opsRequest = opsRequest;
		this.resCode = resCode;
	}
	
    public OpsException(OpsResponseCode opsResponseCode){
        this(opsResponseCode.getCode(),opsResponseCode.getMsg());
    }
    
    public OpsException(OpsResponseCode opsResponseCode,Throwable t){
        this(opsResponseCode.getCode(),opsResponseCode.getMsg(),t);
    }

	public int getResponseCode() {
		return resCode;
	}

	public OpsRequest getOpsRequest() {
		return opsRequest;
	}

	/**
	 * Builds the base message, then ",error:[code]" unless the code is 0, then "," plus the
	 * request's toString. Message "timeout" with code 7 and no request gives "timeout,error:[7]";
	 * a null base message makes the text start with "null".
	 */
	@Override
	public String getMessage() {
		StringBuilder msg = new StringBuilder(256);
		msg.append(super.getMessage());
		if(resCode != 0)
			msg.append(",error:["+resCode+"]");
		if(opsRequest != null)
			msg.append("," + opsRequest);
		return msg.toString(); 
	}

}
