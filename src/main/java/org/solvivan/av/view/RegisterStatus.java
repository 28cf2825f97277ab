/*
 * Registration states; RegisterResultTask branches on SUCCSESSFUL and CONNECTION_ERROR.
 */
package org.solvivan.av.view;

public enum RegisterStatus {
    NON,
    SUCCSESSFUL,
    STARTING,
    NO_CONECTION,
    CONNECTION_ERROR;
}
