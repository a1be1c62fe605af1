/*
 * Mutable per-sponsor tally of relon and neuron counts, both zero until METAHEAL.fixSps fills
 * them.
 */
package anne.utils;

class SponsorCounts
    {
        long fromNid;
        int relonCount;
        int neuronCount;

        SponsorCounts(long fromNid)
        {
            this.fromNid = fromNid;
            this.relonCount = 0;
            this.neuronCount = 0;
        }
    }
