/*
 * Carries one request's result to the thread that created this object, through an Android Handler.
 * Each send method stores the PipeParam in a field and then posts a message whose what is the
 * status code. handleMessage reads the body from that stored PipeParam, not from msg.obj, and then
 * calls the callback. Status 200 runs every plugin's preform, last registered first, before
 * success; any other code runs only the last plugin and then error. The field is overwritten on
 * each send, and the request classes create a fresh instance for every request.
 */
package com.dramevex.pipe.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dramevex.pipe.plugin.PipePlugin;
import com.dramevex.pipe.plugin.PipePluginStopException;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;

public class PipeResponseHandler {

	protected static final int SUCCESS_MESSAGE = 0;
	protected static final int FAILURE_MESSAGE = 1;
	public PipeResponseHandler instance;
	private PipeParam mHttpParam;
	/**
	 * Created without a Looper argument, so it binds to the constructing thread's Looper; that
	 * thread needs one, and callbacks run on it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==200){
				// plugins process the response in reverse order of registration
				try{
					for(int k =mHttpParam.getPlugins().size() - 1;k>=0;k--)
					{
						((PipePlugin) mHttpParam.getPlugins().get(k)).preform(mHttpParam);
					}
				}catch(PipePluginStopException e)
				{
					// A plugin that stops the chain has answered the callback itself.
					return;
				}catch(Exception e)
				{
					// If a plugin throws, the success callback is skipped and the error callback
					// runs instead.
					mHttpParam.getCallBack().error(msg.what,mHttpParam.getResponseStr());
					return;
				}
				mHttpParam.getCallBack().success(msg.what,mHttpParam.getResponseStr());
			}else{
				// Any non-200 code, including 0 for a failed connection or IO, lands here, and
				// only the last-registered plugin sees it.
				if(mHttpParam.getPlugins().size() > 0){

					((PipePlugin) mHttpParam.getPlugins().get(mHttpParam.getPlugins().size() - 1)).preform(mHttpParam);
				}
				mHttpParam.getCallBack().error(msg.what,mHttpParam.getResponseStr());
			}
		}
		
	};

	public PipeResponseHandler getInstance() {
		if (instance == null) {
			instance = new PipeResponseHandler();
		}

		return instance;
	}

	public void sendMsg(int what, Object object) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = object;
		handler.sendMessage(msg);
	}
	
	/**
	 * Replays a cached body as status 200, so plugins and success run as for a live response.
	 * Nothing is sent when the cached string is null or empty.
	 */
	public void sendCacheStr(PipeParam mHttpParam) {
		if(!TextUtils.isEmpty(mHttpParam.getResponseStr()))
		{
			this.mHttpParam = mHttpParam;
			sendMsg(200, mHttpParam.getResponseStr());
		}
		
	}
	
	public void sendResponseMessageNew(PipeParam mHttpParam)
	{
		this.mHttpParam = mHttpParam;
		// Code 0 means no response was obtained. The message text differs, but handleMessage still
		// passes getResponseStr to the callback.
		if(mHttpParam.getCode()==0){
			sendMsg(mHttpParam.getCode(), "连接异常");
		}else{
			sendMsg(mHttpParam.getCode(), mHttpParam.getResponseStr());
		}
	}
	
	public void sendResponseMessage(PipeParam mHttpParam) {
		HttpResponse httpresponse = mHttpParam.getResponse();
		this.mHttpParam = mHttpParam;
		if (httpresponse != null) {
			StatusLine status;
			try {
				status = mHttpParam.getResponse().getStatusLine();
				// Stored before sending because handleMessage takes the body from the PipeParam,
				// not from the message.
				String responseBody = EntityUtils.toString(mHttpParam.getResponse().getEntity(), "UTF-8");
				mHttpParam.setResponseStr(responseBody);
				if (status.getStatusCode() >= 300) {
					sendMsg(status.getStatusCode(), responseBody);
				} else {
					sendMsg(status.getStatusCode(), responseBody);
				}
			} catch (ParseException e) {
				mHttpParam.setResponseStr("请求连接异常");
				sendMsg(0, "请求连接异常");
			} catch (IOException e) {
				mHttpParam.setResponseStr("IO异常");
				sendMsg(0, "IO异常");
			}
		} else {
			mHttpParam.setResponseStr("请求连接异常");
			sendMsg(0,  "请求连接异常");
		}
	}

}
