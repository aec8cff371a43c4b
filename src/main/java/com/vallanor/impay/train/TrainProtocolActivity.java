/*
 * Shows the train notice, read from a raw resource, in a TextView whose glyphs are painted with a
 * vertical gradient. The bytes are collected into a buffer and decoded as UTF-8. The text is
 * logged and then displayed with CRLF line endings turned into LF.
 */
package com.vallanor.impay.train;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.os.Bundle;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.IpayXMLData;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class TrainProtocolActivity extends BaseActivity{
	private TextView mTvProtocol;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol);
		initTitle(R.string.title_train_protocol);
		mTvProtocol=(TextView) findViewById(R.id.tv_protocol);
		//设置字体渐变色
		Shader shader=new LinearGradient(0,0,0,20,Color.WHITE,Color.LTGRAY, TileMode.CLAMP);
		// The gradient runs from white at y=0 to light gray at y=20 pixels; CLAMP keeps everything
		// below 20 pixels light gray.
		mTvProtocol.getPaint().setShader(shader);
		InputStream is = getResources().openRawResource(R.raw.train_notice);//获得文件流
        ByteArrayBuffer bb = new ByteArrayBuffer(8192);
        int current = 0;
        try {
			// The stream is read one byte at a time into a buffer that starts at 8192 bytes and
			// grows as needed; a read error keeps the bytes read so far.
			while ((current = is.read()) != -1) {
			    bb.append(current);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		LogUtil.printInfo(EncodingUtils.getString(bb.toByteArray(), "UTF8"));
        // Converting CRLF to LF makes each line break in the file a single newline in the view.
        mTvProtocol.setText(EncodingUtils.getString(bb.toByteArray(), "UTF8").replaceAll("\r\n", "\n"));
	}
	@Override
	protected void handleResult(IpayXMLData xmData) {
		
	}

}
