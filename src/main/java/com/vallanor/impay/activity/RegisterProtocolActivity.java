/*
 * Shows either the protocol or the introduction raw text, picked by the title extra. It reads the
 * resource byte by byte into a buffer, decodes it as UTF-8 and turns CRLF into LF before display.
 */
package com.vallanor.impay.activity;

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

/**
 * 类描述：协议和商务合作
 */
public class RegisterProtocolActivity extends BaseActivity {
	private TextView mTvProtocol;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol);
		((RennemexApplication) getApplication()).addClass(this.getClass());
		// A missing extra gives 0, which is not the protocol title, so the introduction text is
		// loaded.
		int title = getIntent().getIntExtra("title", 0);
		initTitle(title);
		
		
		mTvProtocol = (TextView) findViewById(R.id.tv_protocol);
		InputStream is;
		if(title == R.string.title_protocol){
			is = getResources().openRawResource(R.raw.protocol);
		}else{
			is = getResources().openRawResource(R.raw.introduce);
		}
		// 8192 is only the starting capacity; the buffer grows as needed.
		ByteArrayBuffer bb = new ByteArrayBuffer(8192);
		try {
			int current = 0;
			// Reads one byte at a time until -1; after an IOException, the bytes read so far are
			// still shown.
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
		mTvProtocol.setText(EncodingUtils.getString(bb.toByteArray(), "UTF8").replaceAll("\r\n", "\n"));
		
	}
	
	@Override
	protected void handleResult(IpayXMLData xmlData) {
	
	}

}
