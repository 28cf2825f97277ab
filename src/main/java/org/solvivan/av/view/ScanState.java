/*
 * Named states of a scan, including initialisation error and cancellation.
 */
package org.solvivan.av.view;

enum ScanState
{

    READY,
    INIT_ERROR,
    CANCELED,
    START,
    SCANNING;
}
