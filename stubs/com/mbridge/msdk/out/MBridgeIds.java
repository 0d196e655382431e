// Stand-in for the Mintegral SDK's MBridgeIds: only the members this project calls.
package com.mbridge.msdk.out;

public class MBridgeIds {
}
