package com.calvinex.mediasdk.playersdk;

final public class R {
}
