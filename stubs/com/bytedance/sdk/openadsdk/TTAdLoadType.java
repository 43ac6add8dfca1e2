// Stand-in for the CSJ ad SDK's load type (an ad service no registry serves).
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType { LOAD }
