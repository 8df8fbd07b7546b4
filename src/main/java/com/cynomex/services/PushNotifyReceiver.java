/*
 * Empty class with no fields, methods or behaviour.
 */
package com.cynomex.services;

public class PushNotifyReceiver {}
