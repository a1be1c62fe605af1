package brs.services.impl;

import anne.utils.Consts;

import brs.services.TimeService;

/**
 * Chain time from this machine's clock: whole seconds since Consts.EPOCH_BEGINNING, after adding
 * the millisecond adjustment that makes the clock agree with the network.
 */
public class TimeServiceImpl implements TimeService {

    private volatile int msAdjust = 0;

    @Override
    public int getSecondsElaspsedSinceEpoch() {
        return (int) ((System.currentTimeMillis() + msAdjust - Consts.EPOCH_BEGINNING) / 1000L);
    }

    @Override
    public int getMSAdjust() {
        return msAdjust;
    }

    @Override
    public void setMSAdjust(int msAdjust) {
        this.msAdjust = msAdjust;
    }
}
