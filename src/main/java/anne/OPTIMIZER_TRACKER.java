/*
 * Collects diagnostic counters and per-height timing samples for the block processor, and shows
 * them as charts, as colored lines in a text pane, or as JSON properties. Code elsewhere raises
 * the counters through the add methods. The print and JSON methods then read them back in the same
 * order. Charts are JFreeChart XY series shown in a MultipleLineChart window. For the block-times
 * chart, blocks are pulled from the chain and the processor's generator is asked for each block's
 * solution seconds. Height tracking keeps a running maximum that the reset, set and
 * isHighestHeight methods all share.
 */
package anne;

import anne.AnnePeerStream.StreamJTextPane;
import anne.debug.ThreadMonitor;
import anne.gui.TimeStat;
import anne.utils.CDEBUG;
import anne.utils.DBHelper;
import anne.utils.NEURONCACHE;
import anne.utils.RELONCACHE;

import com.google.gson.JsonObject;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.WindowConstants;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class OPTIMIZER_TRACKER {
        
    /**
     * Processor passed to the constructor. showBlockTimes reaches its generator through it, while
     * printToPane and addVarsToJSON fetch the processor from ANNE instead.
     */
    public BlockchainProcessorImpl bpi = null;
    
    /**
     * Plots gg peers and grace seconds against height for the newest entries of timestats. A max
     * of -1 plots the whole list; any other max plots only the last max entries.
     */
    public void showSelfTimeStatsChart(int max){
        XYSeries series1 = new XYSeries("gg peers");
        XYSeries series2 = new XYSeries("grace secs");

        int start = 0;

        // Example: 500 stats and a max of 100 give a start of 400, so indices 400 to 499 are
        // plotted. A max at or above the size keeps start at 0. A max of 0 with a non-empty list
        // sets start to the size, so nothing is plotted.
        if(timestats.size() > max && max != -1){
            start = timestats.size() - max;
        }

        for(int i=start;i<timestats.size();i++){
            TimeStat pt = timestats.get(i);
            series1.add(pt.h, pt.getGG());
            series2.add(pt.h, pt.grace_secs_used);
        }
        
        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(series1);
        dataset.addSeries(series2);

        MultipleLineChart timestatschart = new MultipleLineChart(
            dataset,
            "time stats",
            "height", "gg peers/grace secs");

        timestatschart.pack();
        timestatschart.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        timestatschart.setVisible(true);

        // Each call builds its own chart window, so several charts can be open at once; the
        // listener runs when one of them is closed.
        timestatschart.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                timestatschart.setVisible(true);
                timestatschart.dispose();
            }
        });
    }
    
    /**
     * For each height from start_h to end_h inclusive, charts the generator's solution seconds,
     * the timestamp gap to the previous block, and the transaction count rescaled against the
     * range of the first two series.
     */
    public void showBlockTimes(int start_h,int end_h){
        XYSeries series1 = new XYSeries("solution seconds");
        XYSeries series2 = new XYSeries("ts offset");
        XYSeries series3 = new XYSeries("txs");
        
        // Caches fetched blocks by height, so the block loaded at h can serve as the previous
        // block at h+1 without a second chain lookup.
        HashMap<Integer,Block> blocks = new HashMap();
        
        // mins starts at 1 and maxs at 0, and every solution-seconds and offset value widens this
        // range; mins stays at 1 unless some value is below 1.
        int mins = 1;
        int maxs = 0;
                
        for(int h=start_h;h<=end_h;h++){
            Block block = blocks.get(h);
            int thists = 0;
            int lastts = 0;
            int thistxs = 0;
            if(block == null){
                block = ANNE.getBlockchain().getBlockAtHeight(h);
                // A height the chain cannot return is skipped, so it gets no point in any of the
                // three series.
                if(block == null){
                    continue;
                }
                blocks.put(h, block);
                thists = block.getTimestamp();
                // The transaction count is read only when the block is fetched in this branch; in
                // the cached branch thistxs stays 0.
                thistxs = block.getTransactions().size();
            } else {   
                thists = block.getTimestamp();
            }
            
            Block block_prev = blocks.get(h-1);

            if(block_prev == null){
                block_prev = ANNE.getBlockchain().getBlockAtHeight(h-1);
                // If the previous block is missing, the height is skipped too, since neither the
                // gap nor the nonce test can be computed without it.
                if(block_prev == null){
                    continue;
                }
                blocks.put(h-1, block_prev);
                lastts = block_prev.getTimestamp();                
            } else {             
                lastts = block_prev.getTimestamp();
            }
                        
            // Re-runs the generator's nonce test on the stored block against its predecessor to
            // get the number of seconds the solution took.
            GeneratorImpl.GeneratorStateImpl gsi = bpi.generator.testBlockNonce(block, block_prev, h);
            int ss = gsi.getSolutionSeconds();
            int offset = (thists-lastts);
            // Gaps above 300 seconds are drawn as a flat 600, so a gap of 301 and a gap of 5000
            // both plot at 600. Once any gap exceeds 300, maxs is at least 600.
            if(offset > 300){ offset = 600; }
            series1.add(h, ss);
            series2.add(h, offset);
            series3.add(h, thistxs);
            
            if(ss > maxs){ maxs = ss; }
            if(offset > maxs){ maxs = offset; }
            
            if(ss < mins){ mins = ss; }
            if(offset < mins){ mins = offset; }
            
        }
        
        // Rescales the transaction counts into the span of the other two series. With mins 1 and
        // maxs 600, a block with 7 transactions becomes (7-1)/(600-1), about 0.01.
        for(int i=0;i<series3.getItemCount();i++){
            double originalValue = series3.getY(i).doubleValue();
            double normalizedValue = (originalValue - mins) / (maxs - mins);
            series3.updateByIndex(i,normalizedValue);
        }
        
        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(series1);
        dataset.addSeries(series2);
        dataset.addSeries(series3);

        MultipleLineChart timestatschart = new MultipleLineChart(
            dataset,
            "block stats",
            "height", "ss/tso/txs");

        timestatschart.pack();
        timestatschart.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        timestatschart.setVisible(true);

        timestatschart.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                timestatschart.setVisible(true);
                timestatschart.dispose();
            }
        });
    }
    
    /**
     * Samples appended by addTimeStat in call order; showSelfTimeStatsChart treats the tail of
     * this list as the newest entries.
     */
    public ArrayList<TimeStat> timestats = new ArrayList();
        
    public void addTimeStat(int h, int gg_peers, int anne_mode, int grace_secs_used){
        TimeStat tt = new TimeStat(h,gg_peers, anne_mode, grace_secs_used);
        timestats.add(tt);
    }
    
    /**
     * Each counter below starts at 0, only grows through its add method, and is read back by
     * printToPane and addVarsToJSON.
     */
    private int no_txid_fix_skips = 0;
    
    public void addNoTxidSkip(){
        no_txid_fix_skips++;
    }
    private int bad_HG_skips = 0;
    
    public void addBadHGSkip(){
        bad_HG_skips++;
    }
    private int dupeRelonSkips = 0;
    
    public void addDupeRelonSkip(){
        dupeRelonSkips++;
    }
    
    private int dupeInternalRelonsSkips = 0;
    
    public void addDupeInternalRelonSkip(){
        dupeInternalRelonsSkips++;
    }
    
    private int dupeNeuronInANNEWV = 0;
    
    public void addDupeNeuronInANNEWV(){
        dupeNeuronInANNEWV++;
    }
    
    private int unknownNeuron = 0;
    
    public void addUnkownNeuron(){
        unknownNeuron++;
    }
    
    private int reservedRelnViolation = 0;
    
    public void addReservedRelnViolation(){
        reservedRelnViolation++;
    }
    
    private int generalProtocolRuleBreak = 0;
    
    public void addGeneralProtocolRuleBreak(){
        generalProtocolRuleBreak++;
    }   
    
    private int eofException = 0;
    
    public void addEOFException(){
        eofException++;
    }        
    
    private int gwbg_fixed = 0;
    
    public void addGWBG_Fixed(){
        gwbg_fixed++;
    }   
    
    private int fixRecreateAcct = 0;
    
    public void addRecreatedAcctFix(){
        fixRecreateAcct++;
    }   
    
    private int fixRecreateNeuron = 0;
    
    public void addRecreatedNeuronFix(){
        fixRecreateNeuron++;
    }
    
    private int readdedMissingRelons = 0;
    
    public void addMissingRelon(){
        readdedMissingRelons++;
    }
    
    private int mempoolOptimization = 0;
    
    public void addMPOptimization(){
        mempoolOptimization++;
    }
    
    public int neuronCacheSaves = 0;
    
    public void addNeuornCacheSave(){
        neuronCacheSaves++;
    }
    
    /**
     * Running maximum height; only resetHighestHigh lowers it, and only back to 0.
     */
    private int highest_height_on_this = 0;
    
    public void resetHighestHigh(){
        highest_height_on_this = 0;
    }
    
    /**
     * Raises the maximum only for a strictly greater h; an equal or lower height leaves it
     * unchanged.
     */
    public void setHighestHeight(int h){
        if(h > highest_height_on_this){
            highest_height_on_this = h;
        }
    }
    
    public int getHighestHeight(){
        return highest_height_on_this;
    }
    
    private int saved_after_the_bell = 0;
    
    private int first_height_of_save = 0;
    
    /**
     * Counts each call and records the chain height at the first call. Zero also means "not yet
     * recorded", so if the first call happens at height 0, a later call records the height again.
     */
    public void addSavedAfterTheBell(){
        saved_after_the_bell++;
        if(first_height_of_save == 0){
            first_height_of_save = ANNE.getHeight();
        }
    }
    
    /**
     * Unlike setHighestHeight, this also accepts an h equal to the maximum, stores it and returns
     * true. With the maximum at 500, h of 500 or 501 returns true and h of 499 returns false.
     */
    public Boolean isHighestHeight(int h){
        if(h >= highest_height_on_this){
            highest_height_on_this = h;
            return true;
        }
        return false;
    }
    
    public OPTIMIZER_TRACKER(BlockchainProcessorImpl bpi){
        this.bpi = bpi;
    }
    
    /**
     * Writes each value as a green label with a blue value: the cache sizes and counters, then the
     * sync cache lock state, and finally the block thread listing from ThreadMonitor.
     */
    public void printToPane(StreamJTextPane pane){
        
        // Nothing is written unless neuro streaming is enabled in CDEBUG.
        if(!CDEBUG.canNeuroStream()){
            return;
        }
        
        BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
        
        CDEBUG.print2ColorWithPane(pane, CDEBUG.GREEN, "MASTER BLOCKER", CDEBUG.BLUE, BPI.isMasterBlocker()+"");
        CDEBUG.print2ColorWithPane(pane, CDEBUG.GREEN, "saved_after_the_bell", CDEBUG.BLUE, saved_after_the_bell+"");
        CDEBUG.print2ColorWithPane(pane, CDEBUG.GREEN, "highest_hight_on_this", CDEBUG.BLUE, highest_height_on_this+"");
        CDEBUG.print2ColorWithPane(pane, CDEBUG.GREEN, "NEURONCACHE", CDEBUG.BLUE, NEURONCACHE.getSize()+"");        
        CDEBUG.print2ColorWithPane(pane, CDEBUG.GREEN, "RELONCACHE", CDEBUG.BLUE, RELONCACHE.getSize()+""); 
        CDEBUG.print2ColorWithPane(pane, CDEBUG.GREEN, "MSGCACHE", CDEBUG.BLUE, ANNE.getMSGCACHE_Size()+"");
        
        CDEBUG.print2ColorWithPane(pane, CDEBUG.GREEN, "dupeRelonSkips", CDEBUG.BLUE, dupeRelonSkips+"");
        CDEBUG.print2ColorWithPane(pane, CDEBUG.GREEN, "notxidfixskips", CDEBUG.BLUE, no_txid_fix_skips+"");
        CDEBUG.print2ColorWithPane(pane, CDEBUG.GREEN, "bad_HG_skips", CDEBUG.BLUE, bad_HG_skips+"");
        CDEBUG.print2ColorWithPane(pane, CDEBUG.GREEN, "dupeInternalRelonsSkips", CDEBUG.BLUE, dupeInternalRelonsSkips+"");
        CDEBUG.print2ColorWithPane(pane, CDEBUG.GREEN, "dupeNeuronInANNEWV", CDEBUG.BLUE, dupeNeuronInANNEWV+"");
        CDEBUG.print2ColorWithPane(pane, CDEBUG.GREEN, "unknownNeuron", CDEBUG.BLUE, unknownNeuron+"");
        CDEBUG.print2ColorWithPane(pane, CDEBUG.GREEN, "reservedRelnViolation", CDEBUG.BLUE, reservedRelnViolation+"");
        CDEBUG.print2ColorWithPane(pane, CDEBUG.GREEN, "generalProtocolRuleBreak", CDEBUG.BLUE, generalProtocolRuleBreak+"");
        CDEBUG.print2ColorWithPane(pane, CDEBUG.GREEN, "eofException", CDEBUG.BLUE, eofException+"");
        CDEBUG.print2ColorWithPane(pane, CDEBUG.GREEN, "gwbg_fixed", CDEBUG.BLUE, gwbg_fixed+"");
        CDEBUG.print2ColorWithPane(pane, CDEBUG.GREEN, "fixRecreateAcct", CDEBUG.BLUE, fixRecreateAcct+"");
        CDEBUG.print2ColorWithPane(pane, CDEBUG.GREEN, "fixRecreateNeuron", CDEBUG.BLUE, fixRecreateNeuron+"");
        CDEBUG.print2ColorWithPane(pane, CDEBUG.GREEN, "readdedMissingRelons", CDEBUG.BLUE, readdedMissingRelons+"");
        CDEBUG.print2ColorWithPane(pane, CDEBUG.GREEN, "mempoolOptimization", CDEBUG.BLUE, mempoolOptimization+"");
        
        Boolean cacheLocked = BPI.syncCache.isLocked();
        
        CDEBUG.print2ColorWithPane(pane, CDEBUG.GREEN, "sync_cache_locked", CDEBUG.BLUE, cacheLocked+"");
        
        ThreadMonitor.getBlockThreads(pane);
    }
    
    /**
     * Adds the same values as printToPane under JSON keys but has no canNeuroStream check. The
     * message cache size goes in as a string, while the other counts go in as numbers.
     */
    public void addVarsToJSON(JsonObject jo){
        
        BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
        
        jo.addProperty("MASTER_BLOCKER", BPI.isMasterBlocker());
        jo.addProperty("saved_after_the_bell", saved_after_the_bell);
        jo.addProperty("highest_height_on_this", highest_height_on_this);
        jo.addProperty("NEURON_CACHE", NEURONCACHE.getSize());        
        jo.addProperty("RELON_CACHE", RELONCACHE.getSize());        
        jo.addProperty("MSG_CACHE", ANNE.getMSGCACHE_Size()+"");
        
        jo.addProperty("dupeRelonSkips", dupeRelonSkips);
        jo.addProperty("notxidfixskips", no_txid_fix_skips);
        jo.addProperty("bad_HG_skips", bad_HG_skips);
        jo.addProperty("dupeInternalRelonsSkips", dupeInternalRelonsSkips);
        jo.addProperty("dupeNeuronInANNEWV", dupeNeuronInANNEWV);
        jo.addProperty("unknownNeuron", unknownNeuron);
        jo.addProperty("reservedRelnViolation", reservedRelnViolation);
        jo.addProperty("generalProtocolRuleBreak", generalProtocolRuleBreak);
        jo.addProperty("eofException", eofException);
        jo.addProperty("gwbg_fixed", gwbg_fixed);
        jo.addProperty("fixRecreateAcct", fixRecreateAcct);
        jo.addProperty("fixRecreateNeuron", fixRecreateNeuron);
        jo.addProperty("readdedMissingRelons", readdedMissingRelons);
        jo.addProperty("mempoolOptimization", mempoolOptimization);
        Boolean cacheLocked = BPI.syncCache.isLocked();
        jo.addProperty("sync_cache_locked", cacheLocked);
    }
    
    /**
     * Asks DBHelper for the current relon and neuron counts on each call, rather than reading a
     * counter kept in this class.
     */
    public void getRelonNeuronDetails(JsonObject jo){
        int countRelons = DBHelper.countRelons();
        jo.addProperty("cnt_relons", countRelons);
        int countNeurons = DBHelper.countNeurons();
        jo.addProperty("cnt_neurons", countNeurons);        
    }
}
