package com.jalreza.ad;

/**
 * AdListener.onError に渡すエラーコード
 */
public enum AdErrorCode {
}
