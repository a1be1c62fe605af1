package brs.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anne.utils.Consts;

import brs.services.impl.TimeServiceImpl;
import brs.util.Convert;

import org.junit.jupiter.api.Test;

class TimeServiceImplTest {

    @Test
    void chainTimeCountsSecondsFromTheEpochAndFollowsTheAdjustment() {
        TimeService timeService = new TimeServiceImpl();
        long before = (System.currentTimeMillis() - Consts.EPOCH_BEGINNING) / 1000L;
        int now = timeService.getSecondsElaspsedSinceEpoch();
        long after = (System.currentTimeMillis() - Consts.EPOCH_BEGINNING) / 1000L;
        assertTrue(before <= now && now <= after, before + " <= " + now + " <= " + after);

        timeService.setMSAdjust(-3_600_000);
        int adjusted = timeService.getSecondsElaspsedSinceEpoch();
        assertTrue(Math.abs(now - 3600 - adjusted) <= 1, "an hour behind: " + now + " vs " + adjusted);

        assertEquals(Consts.EPOCH_BEGINNING + 90_000L, Convert.fromEpochTime(90).getTime());
        assertTrue(Math.abs(Convert.fromEpochTime(now).getTime() - System.currentTimeMillis()) < 2_000);
    }
}
