package com.zalrinor.sdk.nfc;

import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;

/**
 * Registered by enableNfc. Completion events are ignored.
 */
class NdefPushListener implements NfcAdapter.OnNdefPushCompleteCallback {
	final NFCReader reader;	

	NdefPushListener(NFCReader reader) {
		this.reader = reader;
	}

	@Override
	public void onNdefPushComplete(NfcEvent arg0) {
	}

}
