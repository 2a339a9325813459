/*
 * Stand-in for a class of the device's service package com.common.service (the device, not part of
 * the library), loaded by the package's own class loader.
 */
package com.telpo.tps550.api.idcard;

/**
 * The service's own class for what is read from a card, with the same properties as the library's.
 */
public class IdentityMsg extends com.common.entity.IdentityMsg {
}
