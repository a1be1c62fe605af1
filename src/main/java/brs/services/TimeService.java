package brs.services;

public interface TimeService {

    /**
     * Chain time: seconds since anne.utils.Consts.EPOCH_BEGINNING, with the clock adjustment.
     */
    int getSecondsElaspsedSinceEpoch();

    /**
     * Milliseconds added to this machine's clock to agree with the network.
     */
    int getMSAdjust();

    void setMSAdjust(int msAdjust);
}
