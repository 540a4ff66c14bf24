// Stand-in for the legacy AdMob SDK's AdSize (that SDK is not served): the host hands it in,
// and the plug-in reads nothing of it.
package com.google.ads;

public class AdSize {
}
