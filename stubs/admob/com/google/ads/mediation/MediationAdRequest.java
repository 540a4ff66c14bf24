// Stand-in for the legacy AdMob SDK's MediationAdRequest (that SDK is not served): the host hands
// it in, and the plug-in reads nothing of it.
package com.google.ads.mediation;

public class MediationAdRequest {
}
