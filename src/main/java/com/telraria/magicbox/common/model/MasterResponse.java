package com.telraria.magicbox.common.model;

/**
 * The base of every response that the services parse.
 */
public class MasterResponse {
}
