package com.belbezo.bean;

/**
 * Who a room message goes to; the name is the value sent.
 */
public enum Msg_ToID_Type {
    __all, __allExceptSender, __none, __allSuperUsers
}
