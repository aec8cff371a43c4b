// Stand-in for the Baidu LocationSDK (com.baidu.location): the listener told of each location fix.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
