/*
 * Builds and parses frames laid out as 0x55 0xAA, type, package ID, two-byte little-endian length,
 * two command bytes, data, XOR LRC, 0xCC 0x33. The pack methods produce outgoing frames, and the
 * unpack methods scan a received buffer for a header, validate the frame and leave extracted bytes
 * or an error record in hBuffer, which getBuffer exposes. The unpack methods return 0 on success,
 * 2 when more bytes are needed and 1 otherwise.
 */
package com.dralero.mpos.protocol;

import com.dralero.mpos.util.StringUtil;

/**
 * 终端通信协议类，处理终端内部与外部终端的通信
 */
public class HandleProtocol {
	private static final boolean D = false;
	public static final String TAG = "handleprotocol";
	/**
	 * Set by the unpack methods; some failure paths leave the earlier value in place.
	 */
	private byte []hBuffer;

	/**
	 * 协议打包 -- 根据传入的包ID， 命令码，参数， 组装成协议格式的字节数组
	 */
	public byte[] packProtocol(byte packageId, byte[] cmd, byte[] params){
		byte[] requestData = null;
		int paramLen = 0;
		if(params != null)
		if(params.length > 0)
			paramLen = params.length;
		// Eight header bytes, the data, the LRC and two trailer bytes: three parameters give a
		// 14-byte frame with the LRC at index 11.
		requestData = new byte[11 + paramLen];
		requestData[0] = (byte)0x55;
		requestData[1] = (byte)0xaa;
		requestData[2] = (byte)0x51;
		
		requestData[3] = packageId; 
		// The length counts the command bytes plus the data, low byte first, so three parameters
		// give 5 then 0.
		requestData[4] = (byte)((paramLen+2)&(~0xFF00)); 
		requestData[5] = (byte)(((paramLen+2)>>8)&(~0xFF00)); 
		requestData[6] = cmd[0];
		requestData[7] = cmd[1];
		// LRC
		byte lrc = (byte)(requestData[2] ^ requestData[3] ^ requestData[4] ^ requestData[5] ^ requestData[6] ^ requestData[7]);
		if(paramLen > 0){
			for(int i = 0; i < params.length; i++){
				requestData[8 + i] = params[i];
				lrc ^= params[i];
			}
		}
		requestData[11 + paramLen - 3] = lrc;// LRC
		requestData[11 + paramLen - 2] = (byte)0xcc;
		requestData[11 + paramLen - 1] = (byte)0x33;
		
		StringUtil.byte2HexStr(requestData);
		return requestData;
	}

	/**
	 * 协议解包 -- 检查接收到的数据是否是符合要求的协议数据
	 */
	public int unpackProtocol(byte[] src, byte[] cmd){
		StringUtil.byte2HexStr(src);
		
		// 数据长度为1，并且是标识符0x55
		if (src.length == 1 && src[0] == (byte) 0x55)
		{
			return 2;
		}
		if (src.length == 0)
		{
			return 1;
		}
		
		int startIndex = 0;
		int dataLen = 1;
		// Headers whose command is neither cmd nor 0x00 0x00 are skipped; if none matches, the
		// scan reaches the end and returns 1, so code after the loop runs only after the break.
		for (int i = 0; i < src.length; i++) {
			if (i + 1 >= src.length)
			{
				return 1;
			}
			if (((byte) 0x55 == src[i]) && (0xAA == (src[i + 1] & 0xFF)))
			{
				if (i + 5 < src.length)
				{
					dataLen = (src[i+5] << 8 & 0xFF00) | (src[i+4] & 0xFF);//data domain's length
					// A full frame is dataLen + 9 bytes, so with dataLen 5 it needs i + 14 bytes,
					// else 2 reports a partial frame.
					if ((i+dataLen+9) > src.length) 
					{	// remain data to get
						return 2;
					}
					startIndex = i;
				}
				else
				{
					return 1;
				}
				if((src[startIndex + 6]&0xFF) == (cmd[0]&0xFF) &&
						(src[startIndex + 7]&0xFF) == (cmd[1]&0xFF) ||
						(src[startIndex + 6]&0xFF) == 0 &&
						(src[startIndex + 7]&0xFF) == 0)
					break;
			}
		}
		
		byte lrc = (byte) (src[startIndex + 2] ^ src[startIndex + 3] ^ src[startIndex + 4]
				^ src[startIndex + 5] ^ src[startIndex + 6] ^ src[startIndex + 7]);
		
		if((byte)0x41 == src[startIndex + 2])//检验数据域的LRC。接收方收到的数据中，数据域+LRC 2 byte =  数据域的长度
		{
			// With dataLen 5 the LRC is at offset 11, the trailer at 12 and 13, and three data
			// bytes, command excluded, go to hBuffer.
			if ((((0xFF & src[(startIndex + 10) + dataLen - 3])) != 0xCC)
					|| (src[(startIndex + 10) + dataLen - 2] != (byte) 0x33))
			{
				// 数据包不完整
				return 1;
			}
			if (dataLen > 2)
			{ // 说明有数据域
				hBuffer = new byte[dataLen - 2];
				for (int i = 0; i < dataLen - 2; i++)
				{
					hBuffer[i] = src[(startIndex + 8)+ i];
					lrc ^= src[(startIndex + 8)+ i];
				}
			}
			else
			{
				hBuffer = null;
			}

			if (lrc != src[(startIndex + 7) + dataLen - 1])
			{
				hBuffer = null;
				return 1;
			}
			return 0; // success
		}
		else if ((byte)0x45 == src[startIndex + 2])
		{
			// Fixed 12-byte frame: status at offset 8, LRC at 9, trailer at 10 and 11.
			if (src.length < startIndex + 12)
			{
				// 数据包不完整
				return 1;
			}
			if ((((0xFF & src[(startIndex + 10)])) != 0xCC)
					|| (src[(startIndex + 11)] != (byte) 0x33))
			{
				// 数据包不完整
				return 1;
			}
			// LRC
			lrc ^= src[startIndex+8];
			if (lrc != src[startIndex + 8 + 1])
			{
				hBuffer = null;
				return 1;
			}
			// Even with a matching LRC this returns 1, leaving the command bytes and the status in
			// hBuffer.
			hBuffer = new byte[3];
			hBuffer[0] = src[startIndex + 6];
			hBuffer[1] = src[startIndex + 7];
			hBuffer[2] = src[startIndex + 8];
			return 1;
		}
		return 1;
	}

	/**
	 * 应答协议打包 -- 按照既定命令返回数据包
	 * 
	 * @param packageId byte型，包ID
	 * @param cmd byte[]型，命令码
	 * @param type byte型，协议类型
	 * @param state byte型，应答状态码
	 * @param params byte[]型，参数列表
	 */
	public byte[] packResponse(byte packageId, byte[] cmd, byte type, byte state, byte[] params){
		byte[] responseData = null;
		int paramLen = 0;
		// Type 0x45 gives a fixed 12-byte status reply with length 3; type 0x41 gives a data reply
		// laid out like packProtocol's frames.
		if((byte)0x45 == type)
		{
			responseData = new byte[12];
			responseData[4] = (byte) (3 & 0xFF);
			responseData[5] = (byte) (0 & 0xFF);
			responseData[responseData.length - 4] = state;
		}
		else if((byte)0x41 == type)
		{
			if(params != null)
			if(params.length > 0)
				paramLen = params.length;
			responseData = new byte[11+paramLen];
			if(params != null)
			System.arraycopy(params, 0, responseData, 8, paramLen);
			
			responseData[4] = (byte)((paramLen+2)&(~0xFF00)); 
			responseData[5] = (byte)(((paramLen+2)>>8)&(~0xFF00)); 
		}

		responseData[0] = 0x55;
		responseData[1] = (byte) 0xAA;
		responseData[2] = type;
		responseData[3] = packageId;
		responseData[6] = cmd[0];
		responseData[7] = cmd[1];

		// LRC
		responseData[responseData.length - 3] = 0;
		// XORs every byte from the type up to the LRC slot, covering the state byte or the
		// parameters.
		for (int i = 2; i < responseData.length - 3; i++)
		{
			responseData[responseData.length - 3] ^= responseData[i];
		}
		responseData[responseData.length - 2] = (byte) 0xCC;
		responseData[responseData.length - 1] = (byte) 0x33;

		return responseData;
	}
	
	public int unpackageRequest(byte[] src, byte[] cmd, byte packageId){
		StringUtil.byte2HexStr(src);
		
		// 数据长度为1，并且是标识符0x55
		if (src.length == 1 && src[0] == (byte) 0x55)
		{
			return 2;
		}
		if (src.length == 0)
		{
			return 1;
		}
		
		int startIndex = 0;
		int dataLen = 0;
		// Only the first header is used, whatever its command.
		for (int i = 0; i < src.length; i++) {
			if (i + 1 >= src.length)
			{
				return 1;
			}
			if (((byte) 0x55 == src[i]) && (0xAA == (src[i + 1] & 0xFF)))
			{
				if (i + 5 < src.length)
				{
					dataLen = (src[i+5] << 8 & 0xFF00) | (src[i+4] & 0xFF);//data domain's length
					if ((i+dataLen+9) > src.length) 
					{	// remain data to get
						return 2;
					}
					startIndex = i;
					break;
				}
				else
				{
					return 1;
				}
			}
		}

		if ((byte) 0x51 != src[startIndex + 2])// 接收到 应用命令
		{
			// Error records are three bytes, and only the last one holds the code.
			byte []buff = new byte[3];
			buff[2] = (byte)0xE1; // 通讯域错误
			hBuffer = buff;
			return 1;
		}
		// Compared unsigned, so an incoming ID equal to or above packageId passes.
		if ((src[startIndex + 3]&0xFF) < (packageId&0xFF))// 包ID小于要求
		{
			byte []buff = new byte[3];
			buff[2] = (byte)0xE3; // 包序列号错误
			hBuffer = buff;
			return 1;
		}
		if (!((cmd[0] == src[startIndex + 6]) && (cmd[1] == src[startIndex + 7])))
		{
			byte []buff = new byte[3];
			buff[2] = (byte)0xE4; // 命令码错误
			hBuffer = buff;
			return 1;
		}

		byte lrc = (byte) (src[startIndex + 2] ^ src[startIndex + 3] ^ src[startIndex + 4]
				^ src[startIndex + 5] ^ src[startIndex + 6] ^ src[startIndex + 7]);

		// A missing trailer returns 1 without touching hBuffer.
		if (0xCC != (src[startIndex + 7 + dataLen]&0xFF)
				|| 0x33 != src[startIndex + 8 + dataLen])
		{
			return 1;
		}
	
		// 检验LRC
		for (int i = 0; i < dataLen - 2; i++)
		{
			lrc ^= src[startIndex + 8 + i];
		}

		if (lrc != src[startIndex + 7 + dataLen - 1])// LRC检验不通过
		{
			byte []buff = new byte[3];
			buff[2] = (byte)0xE2; // 校验码错误
			hBuffer = buff;
			return 1;
		}
		if (dataLen > 2)// 说明有数据域
		{
			// The stored data starts with the two command bytes, then the parameters, dataLen
			// bytes in all.
			hBuffer = new byte[dataLen];
			for (int i = 0; i < dataLen; i++)
			{
				hBuffer[i] = src[startIndex + 6 + i];
			}
		}
		else
		{
			hBuffer = null;
		}
		return 0;
	}
	
	/**
	 * 获取数据区
	 */
	public byte[] getBuffer() {
		return hBuffer;
	}
}
