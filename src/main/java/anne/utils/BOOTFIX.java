/*
 * Seeds the neuron store with a long, fixed list of system neurons, creating each one only when a
 * lookup by its id finds no stored record, so the same startup pass can run again and add only the
 * entries that are absent. Every entry follows one pattern: test the id with nidExists, make sure
 * the NetworkParametersAnneBase carries a started INCEPTIONHELPER, run the insert inside
 * Db.useDSLContext, and note that something changed. The first entries go in through
 * DefaultNeuronLoad.preloadNeuron with a fixed hex string. The rest go through
 * TheMother.manualKeylessNeuron at one height pinned below the chain tip, and a few also get a
 * description blob or an extra relon. The helper on npab is built at most once per call and is
 * cleared at the end, and the returned Boolean tells whether any insert happened.
 */
package anne.utils;

import anne.ALEXANNDRIA.MEMHANDLER;
import anne.ANCRON.ANCRON_OBJ;
import anne.ANNE;
import anne.ANNEGUI;
import anne.APROVIDERS.APIMaker;
import anne.db.tables.records.NeuronsRecord;
import anne.net.INCEPTIONHELPER;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.loaders.DefaultNeuronLoad;

import brs.db.sql.Db;

/**
 * Holds no state of its own. Everything shared lives on the NetworkParametersAnneBase passed in,
 * on the GUI singleton, or in the database, so repeated calls from different places see the same
 * stored neurons and nothing in this class needs resetting between them.
 */
public class BOOTFIX {

    /**
     * Walks the whole list top to bottom on every call and writes only for ids whose lookup
     * returns null. It returns true if at least one entry was inserted and false when every id was
     * already present. npab must be non-null, because its inceptionHelper field is read before the
     * first insert and written on the way out. An exception outside the single try block near the
     * end leaves the method at once: later entries are skipped and npab.inceptionHelper keeps
     * whatever it held at that moment.
     */
    public static Boolean postInceptionAdds(NetworkParametersAnneBase npab){
        // Starts false and is only ever set to true, never back. One insert anywhere in the list
        // is enough to make the result true, however many other entries were already present.
        Boolean bFLUSH = false;
        // Fetched once up front, even when nothing is missing and no helper is ever built. It is
        // then handed to whichever block first needs to construct an INCEPTIONHELPER, so any
        // helper made in this call gets this same GUI instance.
        ANNEGUI ptrToANNEGUi = ANNEGUI.getInstance();      
        
        // Each guard is one database read through nidExists. On a fully seeded store the method
        // therefore does one lookup per entry and no writes, and bFLUSH stays false. The order of
        // the guards matches the order of creation, so on an empty store the entries are inserted
        // in file order.
        if (!nidExists(Consts.NID_BLOCK_SHARE_WINNER)){
            // The helper is created only on the first missing entry. Every later block sees a
            // non-null field and skips this, so setStart runs at most once per call. If npab
            // already carried a helper when the method was entered, nothing is created here and
            // the existing object is used as it is.
            if (npab.inceptionHelper == null){
                // Built from npab and the GUI instance, then stored back on npab itself. Code that
                // reads npab.inceptionHelper during the inserts below sees this object rather than
                // null.
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                // setStart is called right after construction and before the first insert of the
                // call. A helper that was already on npab at entry is not started again by this
                // method.
                npab.inceptionHelper.setStart();
            }
            // The insert runs in a lambda handed to Db.useDSLContext, which supplies the
            // DSLContext. Each missing entry gets its own useDSLContext call rather than one
            // context shared across the whole list, so a failure while writing one entry does not
            // undo entries inserted earlier in this call.
            Db.useDSLContext(ctx -> {
                // Made a member of Consts.NID_ANNE_SYS_CLASS through the Consts.NID_CLASS
                // relation, with a fixed hex string as its last argument. Unlike the keyless
                // entries further down, no height is passed here, so these preloads do not depend
                // on the height worked out later.
                DefaultNeuronLoad.preloadNeuron(ctx, "share reward winner", Consts.NID_BLOCK_SHARE_WINNER,Consts.NID_CLASS, Consts.NID_ANNE_SYS_CLASS,"b8400a0c427e42cf8da014fb2ffe58ecd46c702d1957aae94339545079a21a61");
            });
            // Set only after the lambda returns. If preloadNeuron throws, the flag is never raised
            // and the exception leaves the method before any later entry is checked.
            bFLUSH = true;
        }

        // Same shape as the block above, with a different id and hex string. Each preload block
        // stands on its own, so finding one entry already stored never stops its neighbours from
        // being checked and created.
        if (!nidExists(Consts.NID_BLOCK_WINNER)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }
            Db.useDSLContext(ctx -> {
                DefaultNeuronLoad.preloadNeuron(ctx, "block reward winner", Consts.NID_BLOCK_WINNER, Consts.NID_CLASS, Consts.NID_ANNE_SYS_CLASS, "56171f4cd19c21a5275f86962455aa309eacef21e281cad835a0529872e1fd27");
            });
            bFLUSH = true;
        }

        if (!nidExists(Consts.NID_NUMBER_MINING_FUND)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }
            Db.useDSLContext(ctx -> {
                // The only preload that uses Consts.NID_INST instead of Consts.NID_CLASS, and the
                // only one tied to Consts.NID_FUND rather than to Consts.NID_ANNE_SYS_CLASS.
                DefaultNeuronLoad.preloadNeuron(ctx, "Numiner Fund", Consts.NID_NUMBER_MINING_FUND, Consts.NID_INST, Consts.NID_FUND, "dc3104f0e61c344648a128c44a9916f450db81d819f1877599e90203a1484023");
            });
            bFLUSH = true;
        }

        // The entry and winner preloads that follow are built the same way as the first two. Only
        // name, id and hex string change, so adding another means copying a whole block, including
        // its own guard, helper check and flag assignment.
        if (!nidExists(Consts.NID_NUMINER_ENTRY)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }
            Db.useDSLContext(ctx -> {
                DefaultNeuronLoad.preloadNeuron(ctx, "Numiner Entry", Consts.NID_NUMINER_ENTRY, Consts.NID_CLASS, Consts.NID_ANNE_SYS_CLASS, "86124d35ad750481381ca07a531f461600820a91cdf8f45f73c2ad750d73b813");
            });
            bFLUSH = true;
        }
        if (!nidExists(Consts.NID_NUMINER_FULL_WINNER)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }
            Db.useDSLContext(ctx -> {
                DefaultNeuronLoad.preloadNeuron(ctx, "Numiner Winner", Consts.NID_NUMINER_FULL_WINNER, Consts.NID_CLASS, Consts.NID_ANNE_SYS_CLASS, "6bc7551504564e1204f04914cd22fa9b35a65c333f141553707b70e976cb6b29");
            });
            bFLUSH = true;
        }
        

        // keyless neurons are created 1000 blocks below the current height, never below 0
        Integer         height              = 0;
        // ANNE.getHeight() is read only once, so every keyless neuron created in this call gets
        // the same height, even if new blocks arrive while the list is being processed. For
        // example, a tip of 12500 gives 11500, while a tip of 640 gives -360, which the next line
        // raises to 0.
        height              = ANNE.getHeight() - 1000;
        // The clamp keeps the height non-negative on a young chain. Any tip of 1000 or less ends
        // up as exactly 0.
        if (height < 0) height = 0;

        // A second variable is needed because height is reassigned after it is declared, so Java
        // would refuse to capture it in the lambdas below. force_height is assigned once and is
        // effectively final, and it holds the clamped value.
        Integer         force_height        = height;
        // This preload and the next three come after the height calculation but do not use it.
        // They take the same preloadNeuron path as the first group, with Consts.NID_CLASS and
        // Consts.NID_ANNE_SYS_CLASS.
        if (!nidExists(Consts.NID_NUMINER_PARTIAL_MID_SHARE)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }
            Db.useDSLContext(ctx -> {
                DefaultNeuronLoad.preloadNeuron(ctx, "Numiner Partial Winner", Consts.NID_NUMINER_PARTIAL_MID_SHARE,  Consts.NID_CLASS,Consts.NID_ANNE_SYS_CLASS, "98385e00c4ba787dc6c66038af05092b65eefd01f6ddf2f6d6521ea4ee4e121b");
            });
            bFLUSH = true;
        }
        // Parent and relation are the same for all four of these partial and consolation entries.
        // Only the name string, the id constant and the hex string differ, and the name is stored
        // exactly as it is written.
        if (!nidExists(Consts.NID_NUMINER_PARTIAL_BIG_SHARE)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }
            Db.useDSLContext(ctx -> {
                DefaultNeuronLoad.preloadNeuron(ctx, "Numiner Partial Big Share", Consts.NID_NUMINER_PARTIAL_BIG_SHARE, Consts.NID_CLASS, Consts.NID_ANNE_SYS_CLASS, "505a2c14cd14c509eff343ff5c55c9fbee1dfef81ce629ac8ec4183c9ef1e047");
            });
            bFLUSH = true;
        }
        if (!nidExists(Consts.NID_NUMINER_PARTIAL_MINI_SHARE)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }
            Db.useDSLContext(ctx -> {
                DefaultNeuronLoad.preloadNeuron(ctx, "Numiner Partial Mini Share", Consts.NID_NUMINER_PARTIAL_MINI_SHARE, Consts.NID_CLASS, Consts.NID_ANNE_SYS_CLASS, "9a8815a5b055a25c4ee442534cf2031560aa84998ea73129a65f6f8446024a61");
            });
            bFLUSH = true;
        }
        if (!nidExists(Consts.NID_NUMINER_CONSOLATION)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }
            Db.useDSLContext(ctx -> {
                DefaultNeuronLoad.preloadNeuron(ctx, "Numine Consoliation", Consts.NID_NUMINER_CONSOLATION, Consts.NID_CLASS, Consts.NID_ANNE_SYS_CLASS, "c0ef56bcee0a606cf75416de057ce4bfeb2792f50374dc5899ca521fb9f2ee1e");
            });
            bFLUSH = true;
        }
        // Its id comes from StreampayHelper rather than Consts. It is the only preloaded neuron
        // that also gets a description blob, written in the same lambda right after the preload.
        if (!nidExists(StreampayHelper.NID_SIGN_OF_LIFE)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }
            Db.useDSLContext(ctx -> {
                DefaultNeuronLoad.preloadNeuron(ctx, "Sign of Life", StreampayHelper.NID_SIGN_OF_LIFE,  Consts.NID_CLASS,Consts.NID_ANNE_SYS_CLASS, "7f2544d0ab1c07bcd1042a2f0543aca9290aa3542faa2a61db548b54ff7eb153");
                // Runs in the same DSLContext directly after preloadNeuron, so the neuron this
                // blob refers to has already been written when the relon goes in. The leading byte
                // argument is 0 here, as it is in every loadDefaultRelonToBlob call in this
                // method.
                DefaultNeuronLoad.loadDefaultRelonToBlob(ctx, (byte)0, StreampayHelper.NID_SIGN_OF_LIFE,Consts.NID_CLASS_DESC,"if turned on, sign of life relon resets the start payment to when the sign of life is sent.");                
            });
            bFLUSH = true;
        }
          
        // From here on, entries are keyless neurons built by TheMother.manualKeylessNeuron with
        // force_height. Their ids come from APIMaker, ANCRON_OBJ, Consts2 or long literals instead
        // of Consts, and no hex string is supplied.
        if (!nidExists(APIMaker.NID_INPUT_DATA_TYPE)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                // The arguments are the context, the id, the name string, the parent class id, a
                // byte flag and the height. Throughout the APIMaker group the flag is 0, and the
                // parent is either Consts.NID_GEN_PROP_CLASS or Consts.NID_EC_NON_LIVING_THING.
                TheMother.manualKeylessNeuron(ctx, APIMaker.NID_INPUT_DATA_TYPE, "input data type",Consts.NID_GEN_PROP_CLASS, (byte) 0,force_height);
            });            
            bFLUSH = true;
        }                        

        // Placed under Consts.NID_EC_NON_LIVING_THING rather than the property class. The data-run
        // entry right below uses the same parent.
        if (!nidExists(APIMaker.NID_ORACLE_DATA_POINT)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, APIMaker.NID_ORACLE_DATA_POINT, "oracle data pt",Consts.NID_EC_NON_LIVING_THING,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                        

        if (!nidExists(APIMaker.NID_ORACLE_DATA_RUN)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, APIMaker.NID_ORACLE_DATA_RUN, "oracle data run",Consts.NID_EC_NON_LIVING_THING,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                

        

        // The remaining APIMaker entries (results path, live vars, params and provider) are all
        // Consts.NID_GEN_PROP_CLASS members with flag 0. Each has its own guard, so a store
        // holding some of them gets only the rest.
        if (!nidExists(APIMaker.NID_RESULTS_OBJ_PATH)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, APIMaker.NID_RESULTS_OBJ_PATH, "results obj path",Consts.NID_GEN_PROP_CLASS, (byte) 0,force_height);
            });
            bFLUSH = true;
        }                

        if (!nidExists(APIMaker.NID_LIVE_URI_VARS)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, APIMaker.NID_LIVE_URI_VARS, "live uri vars",Consts.NID_GEN_PROP_CLASS, (byte) 0,force_height);
            });
            bFLUSH = true;
        }                

        if (!nidExists(APIMaker.NID_URI_PARAMS)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, APIMaker.NID_URI_PARAMS, "live uri params",Consts.NID_GEN_PROP_CLASS, (byte) 0,force_height);
            });
            bFLUSH = true;
        }                

        if (!nidExists(APIMaker.NID_PROVIDER_URI)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, APIMaker.NID_PROVIDER_URI, "provider uri",Consts.NID_GEN_PROP_CLASS, (byte) 0,force_height);
            });
            bFLUSH = true;
        }                        

        // The ANCRON_OBJ group has one neuron under Consts.NID_EC_NON_LIVING_THING followed by
        // five under Consts.NID_GEN_PROP_CLASS. All take force_height and flag 0.
        if (!nidExists(ANCRON_OBJ.NID_ANCRON)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                // This entry is inserted before its property entries, but those are given
                // Consts.NID_GEN_PROP_CLASS as their parent, not this id. Their position after it
                // is therefore not a parent-first dependency the way the race and lockbox groups
                // are.
                TheMother.manualKeylessNeuron(ctx, ANCRON_OBJ.NID_ANCRON, "ANCRON",Consts.NID_EC_NON_LIVING_THING,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                        

        if (!nidExists(ANCRON_OBJ.NID_NEXT_BLOCK)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, ANCRON_OBJ.NID_NEXT_BLOCK, "ANCRON - NEXT_BLOCK",Consts.NID_GEN_PROP_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                

        if (!nidExists(ANCRON_OBJ.NID_TIMES_RAN)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, ANCRON_OBJ.NID_TIMES_RAN, "times ran",Consts.NID_GEN_PROP_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                        

        if (!nidExists(ANCRON_OBJ.NID_ANCRON_TYPE)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, ANCRON_OBJ.NID_ANCRON_TYPE, "ANCRON type",Consts.NID_GEN_PROP_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                        

        if (!nidExists(ANCRON_OBJ.NID_FULL_FILE_PATH)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, ANCRON_OBJ.NID_FULL_FILE_PATH, "full file path",Consts.NID_GEN_PROP_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                        

        if (!nidExists(ANCRON_OBJ.NID_BASH_NAME)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, ANCRON_OBJ.NID_BASH_NAME, "bash name",Consts.NID_GEN_PROP_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                        



        

        // Parented to Consts.NID_FUND and created with byte flag 1, one of the few keyless entries
        // here that pass 1. The two race-type entries further down use this id as their parent, and
        // this block sits above them, so on an empty store the parent is written first.
        if (!nidExists(Consts2.NID_NUMINER_RACE_FUND)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_NUMINER_RACE_FUND, "NuMiner Race Fund",Consts.NID_FUND,(byte) 1,force_height);
            });
            bFLUSH = true;
        }                

        if (!nidExists(Consts2.NID_NUMINER_RACE_ENTRY)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                // Race entry and race status go under Consts.NID_ANNE_SYS_CLASS. Entry amount, min
                // players and number of players required are Consts.NID_GEN_PROP_CLASS members,
                // all with flag 0.
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_NUMINER_RACE_ENTRY, "NuMiner Race Entry",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                


        if (!nidExists(Consts2.NID_ENTRY_AMOUNT)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_ENTRY_AMOUNT, "entry amount",Consts.NID_GEN_PROP_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                        

        if (!nidExists(Consts2.NID_MIN_PLAYERS)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_MIN_PLAYERS, "min players",Consts.NID_GEN_PROP_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                

        if (!nidExists(Consts2.NID_NUMINER_RACETYPE_LIMITED)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                // The parent is Consts2.NID_NUMINER_RACE_FUND, which is inserted earlier in this
                // same call when both are missing. The parent record therefore exists before this
                // member is written, and the open race type below relies on the same ordering.
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_NUMINER_RACETYPE_LIMITED, "NuMiner Limited Race",Consts2.NID_NUMINER_RACE_FUND,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                

        if (!nidExists(Consts2.NID_NUMINER_RACETYPE_OPEN)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_NUMINER_RACETYPE_OPEN, "NuMiner Open Race",Consts2.NID_NUMINER_RACE_FUND,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                

        if (!nidExists(Consts2.NID_NUMBER_OF_PLAYERS_REQUIRED)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_NUMBER_OF_PLAYERS_REQUIRED, "number of players required",Consts.NID_GEN_PROP_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                

        // The status values open, closed and complete are separate system-class neurons after the
        // race status entry, each with its own guard. A store that holds only some of them gets
        // just the missing ones, and the rest are left untouched.
        if (!nidExists(Consts2.NID_NUMINER_RACE_STATUS)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_NUMINER_RACE_STATUS, "NuMiner Race status",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                        

        if (!nidExists(Consts2.NID_STATUS_OPEN)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_STATUS_OPEN, "open",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                

        if (!nidExists(Consts2.NID_STATUS_CLOSED)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_STATUS_CLOSED, "closed",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                

        if (!nidExists(Consts2.NID_STATUS_COMPLETE)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_STATUS_COMPLETE, "complete",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                        

        if (!nidExists(Consts2.NID_NUMINER_RACE_WINNER)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_NUMINER_RACE_WINNER, "NuMiner Race winner",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                        

        // Block id and overtime round are property-class entries. Race winner and win type are
        // system-class entries. All four take force_height and flag 0.
        if (!nidExists(Consts2.NID_BLOCKID)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_BLOCKID, "block id",Consts.NID_GEN_PROP_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                        

        if (!nidExists(Consts2.NID_NUMINER_WINTYPE)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_NUMINER_WINTYPE, "NuMiner win type",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                        

        if (!nidExists(Consts2.NID_OVERTIME_ROUND)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_OVERTIME_ROUND, "overtime round",Consts.NID_GEN_PROP_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                        

       
        // Partner and approved swap provider use the system class. Supported coins and swap
        // timeout right after them use the property class.
        if (!nidExists(Consts2.NID_ADF_PARTNER)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_ADF_PARTNER, "ADF Partner",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                

        if (!nidExists(Consts2.NID_ANNE_APPROVED_SWAP_PROVIDER)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_ANNE_APPROVED_SWAP_PROVIDER, "ANNE-approved swap provider",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                

        if (!nidExists(Consts2.NID_SUPPORTED_COINS)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_SUPPORTED_COINS, "supported coins",Consts.NID_GEN_PROP_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                

        if (!nidExists(Consts2.NID_SWAP_TIMEOUT)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_SWAP_TIMEOUT, "swap timeout",Consts.NID_GEN_PROP_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                


        // NID_SELLABLE is placed under Consts.NID_MEMETIC, and later entries (Nume and Numestone)
        // name it as their parent. It stays above them in this list, so on an empty store it is
        // inserted first.
        if (!nidExists(Consts2.NID_SELLABLE)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_SELLABLE, "sellable",Consts.NID_MEMETIC,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                        

        if (!nidExists(Consts2.NID_SOLD)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_SOLD, "sold",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                        

        // Commands like this one are parented to Consts.NID_SYS_MSG_CMD. Sell price, transfer
        // sponsorship, buy it, lock Nume, make justice and the offer commands further down share
        // that parent, while sold just above is a system-class entry.
        if (!nidExists(Consts2.NID_REVOKE_SELLABLE)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_REVOKE_SELLABLE, "revoke sellable",Consts.NID_SYS_MSG_CMD,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                        

        if (!nidExists(Consts2.NID_NUME)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                // The parent is Consts2.NID_SELLABLE, inserted a few blocks earlier in the same
                // call when it was missing.
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_NUME, "Nume",Consts2.NID_SELLABLE,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                


        if (!nidExists(Consts2.NID_NUME_TYPE)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_NUME_TYPE, "Nume type",Consts.NID_GEN_PROP_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                                

        // The round-statistics entries whose constants carry NC, NRC or NRI in their names all use
        // Consts.NID_ANNE_SYS_CLASS and flag 0. Each name string is stored exactly as it is given.
        if (!nidExists(Consts2.NID_NC_MOST_ENTRIES_IN_A_ROUND)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_NC_MOST_ENTRIES_IN_A_ROUND, "most entries in a round",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }             

        if (!nidExists(Consts2.NID_NC_MOST_WINS_IN_A_ROUND)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_NC_MOST_WINS_IN_A_ROUND, "most wins in a round",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }             



        if (!nidExists(Consts2.NID_NRC_LONGEST_OVERTIME)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_NRC_LONGEST_OVERTIME, "longest numinerace overtime",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }             

        if (!nidExists(Consts2.NID_NRC_I_WAS_THERE)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_NRC_I_WAS_THERE, "I was there.",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                     

        if (!nidExists(Consts2.NID_NRI_MOST_ENTRIES_IN_RND)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_NRI_MOST_ENTRIES_IN_RND, "most numiner entries by an individual in a round",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }             

        if (!nidExists(Consts2.NID_NRI_MOST_WINS_IN_RND)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_NRI_MOST_WINS_IN_RND, "most numiner wins by an individual in a round",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }             

        if (!nidExists(Consts2.NID_NRI_MOST_BIGS_IN_RND)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_NRI_MOST_BIGS_IN_RND, "most bigs by an individaul in a round",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }             

        if (!nidExists(Consts2.NID_NRI_MOST_MIDS_IN_RND)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_NRI_MOST_MIDS_IN_RND, "most mids by an individaul in a round",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }             


        if (!nidExists(Consts2.NID_NRI_MOST_MINIS_IN_RND)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_NRI_MOST_MINIS_IN_RND, "most minis by an individaul in a round",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }             

        if (!nidExists(Consts2.NID_NRI_MOST_CONSOS_IN_RND)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_NRI_MOST_CONSOS_IN_RND, "most consos by an individaul in a round",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }             

       
        if (!nidExists(Consts2.NID_NUMINERACE_NUM)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_NUMINERACE_NUM, "NuMiner Race Nid",Consts.NID_GEN_PROP_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                


        // Sell price goes under Consts.NID_SYS_MSG_CMD like the commands around it, not under the
        // property class that the other settings use.
        if (!nidExists(Consts2.NID_SELL_PRICE)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_SELL_PRICE, "sell price",Consts.NID_SYS_MSG_CMD,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                


        // The image, video and audio relative-path entries take MEMHANDLER.string as their parent
        // instead of one of the Consts classes. Apart from that they follow the usual keyless
        // pattern with flag 0.
        if (!nidExists(Consts2.NID_IMG_RELATIVE_PATH)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_IMG_RELATIVE_PATH, "img relative path",MEMHANDLER.string,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                


        if (!nidExists(Consts2.NID_VID_RELATIVE_PATH)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_VID_RELATIVE_PATH, "vid relative path",MEMHANDLER.string,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                


        if (!nidExists(Consts2.NID_AUDIO_RELATIVE_PATH)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_AUDIO_RELATIVE_PATH, "audio relative path",MEMHANDLER.string,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                

        // The stored name is the string argument ("transfer sponsorship"), not the constant's
        // name. Only the string is passed to the insert.
        if (!nidExists(Consts2.NID_SEND_SPONSORSHIP)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_SEND_SPONSORSHIP, "transfer sponsorship",Consts.NID_SYS_MSG_CMD,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                


        if (!nidExists(Consts2.NID_BUY_IT)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_BUY_IT, "buy it",Consts.NID_SYS_MSG_CMD,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                


        // Parented to Consts2.NID_SELLABLE like Nume, so both rely on the sellable entry above
        // having been written first on a fresh store.
        if (!nidExists(Consts2.NID_NUMESTONE)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_NUMESTONE, "Numestone",Consts2.NID_SELLABLE,(byte) 0,force_height);
            });
            bFLUSH = true;
        }             
        
        
        // Lock, make offer, make trade offer, revoke, decline, nullified and accept all go under
        // Consts.NID_SYS_MSG_CMD with flag 0. Each has its own guard, so any subset can be added
        // on a later run.
        if (!nidExists(Consts2.NID_LOCK_NUME)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_LOCK_NUME, "lock Nume",Consts.NID_SYS_MSG_CMD,(byte) 0,force_height);
            });
            bFLUSH = true;
        }    
        if (!nidExists(Consts2.NID_MAKE_OFFER)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_MAKE_OFFER, "make offer",Consts.NID_SYS_MSG_CMD,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                

        if (!nidExists(Consts2.NID_MAKE_TRADE_OFFER)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_MAKE_TRADE_OFFER, "make trade offer",Consts.NID_SYS_MSG_CMD,(byte) 0,force_height);
            });
            bFLUSH = true;
        }    
        
        if (!nidExists(Consts2.NID_REVOKE_OFFER)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_REVOKE_OFFER, "revoke offer",Consts.NID_SYS_MSG_CMD,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                

        if (!nidExists(Consts2.NID_DECLINE_OFFER)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_DECLINE_OFFER, "decline offer",Consts.NID_SYS_MSG_CMD,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                

        if (!nidExists(Consts2.NID_OFFER_NULLIFIED)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_OFFER_NULLIFIED, "nullified offer",Consts.NID_SYS_MSG_CMD,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                


        if (!nidExists(Consts2.NID_ACCEPT_OFFER)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_ACCEPT_OFFER, "accept offer",Consts.NID_SYS_MSG_CMD,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                

        // The only entry in this commerce run placed under Consts.NID_EC_NON_LIVING_THING. The
        // receives, gives and deal member entries that follow use the system class.
        if (!nidExists(Consts2.NID_TRADE_DEAL)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_TRADE_DEAL, "trade deal",Consts.NID_EC_NON_LIVING_THING,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                


        if (!nidExists(Consts2.NID_RECEIVES_ASSET)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_RECEIVES_ASSET, "receives asset",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                 


        if (!nidExists(Consts2.NID_RECEIVES_ANNIES)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_RECEIVES_ANNIES, "receives annies",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                


        if (!nidExists(Consts2.NID_GIVES_ASSET)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_GIVES_ASSET, "gives asset",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                         


        if (!nidExists(Consts2.NID_GIVES_ANNIES)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_GIVES_ANNIES, "gives annies",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                 


        if (!nidExists(Consts2.NID_DEAL_MEMBER)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_DEAL_MEMBER, "deal member",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                 


        // Parented to Consts.NID_FUND with flag 0, sharing that parent with the mining fund, race
        // fund, Numestone fund and lockbox entries.
        if (!nidExists(Consts2.NID_SCANTAMAN)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_SCANTAMAN, "scantaman",Consts.NID_FUND,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                 


        
        // Make justice joins the commands under Consts.NID_SYS_MSG_CMD, while dupe and wrong one
        // right after it are system-class entries.
        if (!nidExists(Consts2.NID_MAKE_JUSTICE)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_MAKE_JUSTICE, "make justice",Consts.NID_SYS_MSG_CMD,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                 


        if (!nidExists(Consts2.NID_DUPE)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_DUPE, "dupe",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                 


        if (!nidExists(Consts2.NID_WRONG_ONE)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_WRONG_ONE, "wrong one",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                 


        // From here on, many ids appear twice: as a long literal in the guard and as the same
        // digits in a string parsed inside the lambda. The two forms must stay in step. Otherwise
        // the guard tests one id while another is inserted, and the insert would be attempted
        // again on every call.
        if (!nidExists(7777777777000000062L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                // Parsed inside the lambda, so the conversion runs only after the guard has found
                // the id missing.
                Long native_lang = Conversions.getSignedLong("7777777777000000062");
                TheMother.manualKeylessNeuron(ctx, native_lang, "native language",Consts.NID_GEN_PROP_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                 

        if (!nidExists(7777777777000000063L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long student_of = Conversions.getSignedLong("7777777777000000063");
                TheMother.manualKeylessNeuron(ctx, student_of, "student of",Consts.NID_GEN_PROP_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                 

        if (!nidExists(7777777777000000064L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long owner_of = Conversions.getSignedLong("7777777777000000064");
                TheMother.manualKeylessNeuron(ctx, owner_of, "owner of",Consts.NID_GEN_PROP_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                 

        // id_ is a primitive long parsed once and captured by the lambda below as the parent of
        // the page-ID neuron. It is declared outside the guard, so the parse runs on every call,
        // even when that neuron already exists.
        long id_ = Conversions.getSignedLong("7774759422702793697");
        if (!nidExists(7777777777000000065L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            // Parsed outside the lambda, unlike the ids around it, but still only when the guard
            // has found the neuron missing. The lambda captures it as an effectively final local.
            Long nid_mw = Conversions.getSignedLong("7777777777000000065");
            Db.useDSLContext(ctx -> {
                // The parent is id_, captured from outside the guard, rather than one of the
                // Consts classes.
                TheMother.manualKeylessNeuron(ctx, nid_mw, "MediaWiki page ID",id_,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                 

        if (!nidExists(7777777777000000066L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long nid_organizer = Conversions.getSignedLong("7777777777000000066");
                // Organizer goes under Consts.NID_EC_THING, not the property class used by the
                // three literal-id entries just above.
                TheMother.manualKeylessNeuron(ctx, nid_organizer, "organizer",Consts.NID_EC_THING, (byte)0,force_height);
            });
            bFLUSH = true;
        }                 

        if (!nidExists(7777777777000000067L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long vnid = Conversions.getSignedLong("7777777777000000067");
                TheMother.manualKeylessNeuron(ctx, vnid, "version",Consts.NID_GEN_PROP_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                 


        // The node archive and snapshot entries go back to Consts2 constants for both the guard
        // and the insert, so there is no literal to keep in step. All three use the system class.
        if (!nidExists(Consts2.NID_ANNE_NODE_ZIP)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_ANNE_NODE_ZIP, "anne-node",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                 

        if (!nidExists(Consts2.NID_ANNE_NODE_WIN64_ZIP)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_ANNE_NODE_WIN64_ZIP, "anne-node-win_x64",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                 


        if (!nidExists(Consts2.NID_MARIA_SNAP)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_MARIA_SNAP, "annode maria snap",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                 



        if (!nidExists(Consts2.NID_NUMESTONE_FUND)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                // Parented to Consts.NID_FUND like the race fund, but with flag 0 where the race
                // fund passes 1.
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_NUMESTONE_FUND, "Numestone Fund",Consts.NID_FUND,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                 


        // The literal-id pattern resumes here. Things take Consts.NID_EC_THING as parent and
        // properties take Consts.NID_GEN_PROP_CLASS.
        if (!nidExists(7777777777000000072L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long pterm = Conversions.getSignedLong("7777777777000000072");
                TheMother.manualKeylessNeuron(ctx, pterm, "parliamentary term", Consts.NID_EC_THING, (byte)0,force_height);
            });
            bFLUSH = true;
        }                 

        if (!nidExists(7777777777000000073L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long sigper2 = Conversions.getSignedLong("7777777777000000073");
                TheMother.manualKeylessNeuron(ctx, sigper2, "significant person",Consts.NID_GEN_PROP_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                 

        if (!nidExists(7777777777000000074L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long sorgclass2 = Conversions.getSignedLong("7777777777000000074");
                TheMother.manualKeylessNeuron(ctx, sorgclass2, "schema.org class",Consts.NID_GEN_PROP_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                 


        if (!nidExists(Consts2.NID_PART_OF)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                // This entry and the next both carry the name "part". They differ in id and in
                // parent: Consts.NID_CONSTITUENT_OF here and Consts.NID_CONSTITUENT in the next
                // block. The names alone therefore do not tell the two records apart.
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_PART_OF, "part", Consts.NID_CONSTITUENT_OF, (byte)0,force_height);
            });
            bFLUSH = true;
        }                  

        if (!nidExists(Consts2.NID_PART)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_PART, "part", Consts.NID_CONSTITUENT, (byte)0,force_height);
            });
            bFLUSH = true;
        }                  

        if (!nidExists(Consts2.NID_SIGNIFICANT_EVENT)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_SIGNIFICANT_EVENT, "significant event", Consts.NID_EC_THING, (byte)0,force_height);
            });
            bFLUSH = true;
        }                  

        if (!nidExists(7777777777000000078L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                // Funder, affiliation, the three totals and donations are all property-class
                // entries with flag 0. Each converts its own literal inside its lambda.
                Long funder2 = Conversions.getSignedLong("7777777777000000078");
                TheMother.manualKeylessNeuron(ctx, funder2, "funder",Consts.NID_GEN_PROP_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                 
        

        if (!nidExists(7777777777000000079L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long affiliation2 = Conversions.getSignedLong("7777777777000000079");
                TheMother.manualKeylessNeuron(ctx, affiliation2, "affiliation",Consts.NID_GEN_PROP_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                 

        if (!nidExists(7777777777000000080L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long total_assets2 = Conversions.getSignedLong("7777777777000000080");
                TheMother.manualKeylessNeuron(ctx, total_assets2, "total assets",Consts.NID_GEN_PROP_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                 

        if (!nidExists(7777777777000000081L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long total_expenditure2 = Conversions.getSignedLong("7777777777000000081");
                TheMother.manualKeylessNeuron(ctx, total_expenditure2, "total expenditure",Consts.NID_GEN_PROP_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                 

        if (!nidExists(7777777777000000082L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long total_revenue2 = Conversions.getSignedLong("7777777777000000082");
                TheMother.manualKeylessNeuron(ctx, total_revenue2, "total revenue",Consts.NID_GEN_PROP_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                 

        if (!nidExists(7777777777000000083L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long donations2 = Conversions.getSignedLong("7777777777000000083");
                TheMother.manualKeylessNeuron(ctx, donations2, "donations",Consts.NID_GEN_PROP_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }                 


        
        if (!nidExists(Consts2.NID_TEMPORAL_DATA)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                // Goes under Consts.NID_EC_THING, as do criterion and fiscal year right after it.
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_TEMPORAL_DATA, "temporal data", Consts.NID_EC_THING, (byte)0,force_height);
            });
            bFLUSH = true;
        }                  

        if (!nidExists(7777777777000000085L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long criterion2 = Conversions.getSignedLong("7777777777000000085");
                TheMother.manualKeylessNeuron(ctx, criterion2, "criterion",Consts.NID_EC_THING,(byte)0,force_height);
            });
            bFLUSH = true;
        }                 

        if (!nidExists(7777777777000000086L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long fiscalyr2 = Conversions.getSignedLong("7777777777000000086");
                TheMother.manualKeylessNeuron(ctx, fiscalyr2, "fiscal year",Consts.NID_EC_THING,(byte)0,force_height);
            });
            bFLUSH = true;
        }                 

        if (!nidExists(7777777777000000087L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long fara2 = Conversions.getSignedLong("7777777777000000087");
                // Passes byte flag 1, unlike the neighbouring literal-id entries, which all pass
                // 0.
                TheMother.manualKeylessNeuron(ctx, fara2, "Foreign Agents Registration Act",Consts.NID_EC_THING,(byte)1,force_height);
            });
            bFLUSH = true;
        }                 

        if (!nidExists(7777777777000000088L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long reg2 = Conversions.getSignedLong("7777777777000000088");
                TheMother.manualKeylessNeuron(ctx, reg2, "registrant",Consts.NID_GEN_PROP_CLASS,(byte)0,force_height);
            });
            bFLUSH = true;
        }                 

        if (!nidExists(7777777777000000089L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long filing = Conversions.getSignedLong("7777777777000000089");
                TheMother.manualKeylessNeuron(ctx, filing, "filing",Consts.NID_GEN_PROP_CLASS,(byte)0,force_height);
            });
            bFLUSH = true;
        }                 

        if (!nidExists(7777777777000000090L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long faraid = Conversions.getSignedLong("7777777777000000090");
                // Parented to Consts.NID_NUMBER rather than the property class used by the entries
                // around it.
                TheMother.manualKeylessNeuron(ctx, faraid, "FARA id",Consts.NID_NUMBER,(byte)0,force_height);
            });
            bFLUSH = true;
        }                 


        if (!nidExists(7777777777000000091L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long type_of_claim = Conversions.getSignedLong("7777777777000000091");
                TheMother.manualKeylessNeuron(ctx, type_of_claim, "type of claim",Consts.NID_GEN_PROP_CLASS,(byte)0,force_height);
            });
            bFLUSH = true;
        }                 

        if (!nidExists(7777777777000000092L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long designedby = Conversions.getSignedLong("7777777777000000092");
                TheMother.manualKeylessNeuron(ctx, designedby, "designed by",Consts.NID_GEN_PROP_CLASS,(byte)0,force_height);
            });
            bFLUSH = true;
        }                 

        if (!nidExists(7777777777000000093L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long notablew = Conversions.getSignedLong("7777777777000000093");
                TheMother.manualKeylessNeuron(ctx, notablew, "notable work",Consts.NID_GEN_PROP_CLASS,(byte)0,force_height);
            });
            bFLUSH = true;
        }                 

        if (!nidExists(7777777777000000094L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long director = Conversions.getSignedLong("7777777777000000094");
                Long position = Conversions.getSignedLong("7772884086015787050");
                // Director is placed under Consts.NID_EC_LIVING_THING. The next line then adds a
                // relon through Consts.NID_IS to the position id parsed just above, with byte
                // argument 1 and null as the last argument.
                TheMother.manualKeylessNeuron(ctx, director, "director",Consts.NID_EC_LIVING_THING,(byte)0,force_height);
                // Uses the same DSLContext as the insert before it, so the neuron already exists
                // when this relon naming it is written. If this call throws, the neuron stays
                // inserted and bFLUSH is not set, because the exception leaves the method.
                DefaultNeuronLoad.loadDefaultRelon(ctx, (byte)1, director, Consts.NID_IS, position, null);
            });
            bFLUSH = true;
        }                 

        if (!nidExists(7777777777000000095L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long maidenname = Conversions.getSignedLong("7777777777000000095");
                TheMother.manualKeylessNeuron(ctx, maidenname, "maiden name",Consts.NID_NAME,(byte)0,force_height);
            });
            bFLUSH = true;
        }                 

        if (!nidExists(7777777777000000096L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long named_after = Conversions.getSignedLong("7777777777000000096");
                TheMother.manualKeylessNeuron(ctx, named_after, "named after",Consts.NID_GEN_PROP_CLASS,(byte)0,force_height);
            });
            bFLUSH = true;
        }                 

        if (!nidExists(7777777777000000097L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long wefid = Conversions.getSignedLong("7777777777000000097");
                TheMother.manualKeylessNeuron(ctx, wefid, "WEF id",MEMHANDLER.string,(byte)0,force_height);
            });
            bFLUSH = true;
        }                 

        if (!nidExists(7777777777000000098L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long govt_entity = Conversions.getSignedLong("7777777777000000098");
                TheMother.manualKeylessNeuron(ctx, govt_entity, "part of govt",Consts.NID_EC_THING,(byte)0,force_height);
            });
            bFLUSH = true;
        }                 

        if (!nidExists(7777777777000000099L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long population = Conversions.getSignedLong("7777777777000000099");
                TheMother.manualKeylessNeuron(ctx, population, "population",Consts.NID_GEN_PROP_CLASS,(byte)0,force_height);
            });
            bFLUSH = true;
        }                 

        
        if (!nidExists(7777777777000000100L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long award_received = Conversions.getSignedLong("7777777777000000100");
                TheMother.manualKeylessNeuron(ctx, award_received, "award received",Consts.NID_GEN_PROP_CLASS,(byte)0,force_height);
            });
            bFLUSH = true;
        }                 
        
        if (!nidExists(Consts2.NID_CHILD_UNIT)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_CHILD_UNIT, "child unit",Consts.NID_CONSTITUENT_OF,(byte)0,force_height);
            });
            bFLUSH = true;
        }                 

        
        if (!nidExists(Consts2.NID_PARENT_UNIT)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                // The parent is Consts.NID_CONSTITUENT, where child unit has Consts.NID_CONSTITUENT_OF.
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_PARENT_UNIT, "parent unit", Consts.NID_CONSTITUENT, (byte) 0,force_height);
            });
            bFLUSH = true;
        }                

        if (!nidExists(Consts2.NID_ENDOWMENT)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {     
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_ENDOWMENT, "endownment",Consts.NID_GEN_PROP_CLASS,(byte)0,force_height);
            });
            bFLUSH = true;
        }           

        if (!nidExists(7777777777000000104L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {     
                Long    commons_category          = Conversions.getSignedLong("7777777777000000104");   
                TheMother.manualKeylessNeuron(ctx, commons_category, "Commons category",Consts.NID_GEN_PROP_CLASS,(byte)0,force_height);
            });
            bFLUSH = true;
        }           

        if (!nidExists(7777777777000000105L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {     
                Long    fieldOfWork          = Conversions.getSignedLong("7777777777000000105");   
                TheMother.manualKeylessNeuron(ctx, fieldOfWork, "field of work",Consts.NID_GEN_PROP_CLASS,(byte)0,force_height);
            });
            bFLUSH = true;
        }           


        if (!nidExists(7777777777000000106L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {     
                Long    award          = Conversions.getSignedLong("7777777777000000106");   
                TheMother.manualKeylessNeuron(ctx, award, "award",Consts.NID_EC_THING, (byte)0,force_height);
            });
            bFLUSH = true;
        }           

        if (!nidExists(7777777777000000107L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {     
                Long    opfid          = Conversions.getSignedLong("7777777777000000107");   
                // Parented to Consts.NID_INTEGER, the only entry here with that parent.
                TheMother.manualKeylessNeuron(ctx, opfid, "Open Funder Registry funder ID",Consts.NID_INTEGER,(byte)0,force_height);
            });
            bFLUSH = true;
        }           

        if (!nidExists(7777777777000000108L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {     
                Long    academic_degree          = Conversions.getSignedLong("7777777777000000108");   
                TheMother.manualKeylessNeuron(ctx, academic_degree, "academic degree",Consts.NID_GEN_PROP_CLASS,(byte)0,force_height);
            });
            bFLUSH = true;
        }           

        if (!nidExists(7777777777000000109L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {     
                Long    academic_major          = Conversions.getSignedLong("7777777777000000109");   
                TheMother.manualKeylessNeuron(ctx, academic_major, "academic major",Consts.NID_GEN_PROP_CLASS,(byte)0,force_height);
            });
            bFLUSH = true;
        }           

        if (!nidExists(7777777777000000110L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {     
                Long    conferred_by          = Conversions.getSignedLong("7777777777000000110");   
                TheMother.manualKeylessNeuron(ctx, conferred_by, "conferred by",Consts.NID_GEN_PROP_CLASS,(byte)0,force_height);
            });
            bFLUSH = true;
        }           

        if (!nidExists(7777777777000000111L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {     
                Long    partnership          = Conversions.getSignedLong("7777777777000000111");   
                TheMother.manualKeylessNeuron(ctx, partnership, "partnership",Consts.NID_GEN_PROP_CLASS,(byte)0,force_height);
            });
            bFLUSH = true;
        }           

        if (!nidExists(7777777777000000112L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {     
                Long    represents          = Conversions.getSignedLong("7777777777000000112");   
                TheMother.manualKeylessNeuron(ctx, represents, "represents",Consts.NID_GEN_PROP_CLASS,(byte)0,force_height);
            });
            bFLUSH = true;
        }           

        if (!nidExists(7777777777000000113L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {     
                Long    architect          = Conversions.getSignedLong("7777777777000000113");   
                // Architect goes under Consts.NID_EC_LIVING_THING, like director and the pastor,
                // imam and rabbi entries further down.
                TheMother.manualKeylessNeuron(ctx, architect, "architect",Consts.NID_EC_LIVING_THING,(byte)0,force_height);
            });
            bFLUSH = true;
        }           

        if (!nidExists(7777777777000000114L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {     
                Long    placeofburial          = Conversions.getSignedLong("7777777777000000114");   
                TheMother.manualKeylessNeuron(ctx, placeofburial, "place of burial",Consts.NID_GEN_PROP_CLASS,(byte)0,force_height);
            });
            bFLUSH = true;
        }           


        if (!nidExists(Consts2.NID_ANNECOIN_PRICE)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                // Guard and insert both use Consts2.NID_ANNECOIN_PRICE, so this entry cannot drift
                // between a literal and a constant.
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_ANNECOIN_PRICE, "annecoin price",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
            });
            bFLUSH = true;
        }              


        if (!nidExists(Consts2.NID_ASDF_MAKE_YES)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                // Three writes share one context: the neuron, a description blob, and a relon. The
                // take entries further down repeat this shape but end the relon with MEMHANDLER.txid
                // instead of Consts.NID_NUMBER.
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_ASDF_MAKE_YES, "ASDF-MAKE-YES",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);                
                DefaultNeuronLoad.loadDefaultRelonToBlob(ctx, (byte) 0, Consts2.NID_ASDF_MAKE_YES, Consts.NID_CLASS_DESC, "Offering odds for Risk to be taken for the ASDF event happening.");
                // Byte argument 2, with Consts.NID_ASDF first, the new neuron second and
                // Consts.NID_NUMBER third. This call has five arguments, where the director relon
                // above passes a sixth, null.
                DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, Consts.NID_ASDF, Consts2.NID_ASDF_MAKE_YES, Consts.NID_NUMBER);
            });
            bFLUSH = true;            
        }
        
        if (!nidExists(Consts2.NID_ASDF_MAKE_NO)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                // Same three writes as the yes entry, with its own id and description text. The
                // relon again ends in Consts.NID_NUMBER.
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_ASDF_MAKE_NO, "ASDF-MAKE-NO",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);
                DefaultNeuronLoad.loadDefaultRelonToBlob(ctx, (byte) 0, Consts2.NID_ASDF_MAKE_NO, Consts.NID_CLASS_DESC, "Offering odds for Risk to be taken for the ASDF event NOT happening.");
                DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, Consts.NID_ASDF, Consts2.NID_ASDF_MAKE_NO, Consts.NID_NUMBER);
            });
            bFLUSH = true;            
        }

        if (!nidExists(Consts2.NID_ASDF_TAKE_YES)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_ASDF_TAKE_YES, "ASDF-TAKE-YES",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);                
                DefaultNeuronLoad.loadDefaultRelonToBlob(ctx, (byte) 0, Consts2.NID_ASDF_TAKE_YES, Consts.NID_CLASS_DESC, "Accepting ASDF_MAKE_YES offer for the ASDF event happening.  Must accept full individual offers by txid.");
                DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, Consts.NID_ASDF, Consts2.NID_ASDF_TAKE_YES, MEMHANDLER.txid);
            });
            bFLUSH = true;            
        }

        if (!nidExists(Consts2.NID_ASDF_TAKE_NO)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_ASDF_TAKE_NO, "ASDF-TAKE-NO",Consts.NID_ANNE_SYS_CLASS,(byte) 0,force_height);                
                DefaultNeuronLoad.loadDefaultRelonToBlob(ctx, (byte) 0, Consts2.NID_ASDF_TAKE_NO, Consts.NID_CLASS_DESC, "Accepting ASDF_MAKE_NO offer for the ASDF event NOT happening.  Must accept full individual offers by txid.");
                DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 2, Consts.NID_ASDF, Consts2.NID_ASDF_TAKE_NO, MEMHANDLER.txid);
            });
            bFLUSH = true;            
        }

        if (!nidExists(Consts2.NID_DEPLOYABLE)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                // Parented to Consts.NID_FILE, the only entry in this method with that parent.
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_DEPLOYABLE, "deployable",Consts.NID_FILE,(byte) 0,force_height);
            });
            bFLUSH = true;
        }              

        if (!nidExists(Consts2.NID_WD_INSTOF)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                // Parented directly to Consts.NID_CLASS, as is the subclass entry right after it,
                // rather than to one of the property or thing classes.
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_WD_INSTOF, "wikidata instanceof",Consts.NID_CLASS, (byte)0,force_height);
            });
            bFLUSH = true;
        }              

        if (!nidExists(Consts2.NID_WD_SUBCLASS)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_WD_SUBCLASS, "wikidata subclass",Consts.NID_CLASS, (byte)0,force_height);
            });
            bFLUSH = true;
        }              


        if (!nidExists(7777777777000000123L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long    genre          = Conversions.getSignedLong("7777777777000000123");   
                TheMother.manualKeylessNeuron(ctx, genre, "genre",Consts.NID_GEN_PROP_CLASS,(byte)0,force_height);
            });
            bFLUSH = true;
        }           


        if (!nidExists(7777777777000000124L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long    original_broadcaster          = Conversions.getSignedLong("7777777777000000124");   
                TheMother.manualKeylessNeuron(ctx, original_broadcaster, "original broadcaster",Consts.NID_EC_THING,(byte)0,force_height);
            });
            bFLUSH = true;
        }           

        if (!nidExists(7777777777000000125L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long    producer          = Conversions.getSignedLong("7777777777000000125");   
                TheMother.manualKeylessNeuron(ctx, producer, "producer",Consts.NID_EC_THING,(byte)0,force_height);
            });
            bFLUSH = true;
        }           

        if (!nidExists(7777777777000000126L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long    cast_member          = Conversions.getSignedLong("7777777777000000126");   
                TheMother.manualKeylessNeuron(ctx, cast_member, "cast member",Consts.NID_EC_THING,(byte)0,force_height);
            });
            bFLUSH = true;
        }           

        if (!nidExists(7777777777000000127L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long    number_of_episodes          = Conversions.getSignedLong("7777777777000000127");   
                TheMother.manualKeylessNeuron(ctx, number_of_episodes, "number of episodes",Consts.NID_GEN_PROP_CLASS,(byte)0,force_height);
            });
            bFLUSH = true;
        }           

        if (!nidExists(7777777777000000128L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long    production_company          = Conversions.getSignedLong("7777777777000000128");   
                TheMother.manualKeylessNeuron(ctx, production_company, "production company",Consts.NID_EC_THING,(byte)0,force_height);
            });
            bFLUSH = true;
        }           

        if (!nidExists(7777777777000000129L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long    soundtrack_release          = Conversions.getSignedLong("7777777777000000129");   
                TheMother.manualKeylessNeuron(ctx, soundtrack_release, "soundtrack release",Consts.NID_GEN_PROP_CLASS,(byte)0,force_height);
            });
            bFLUSH = true;
        }           

        if (!nidExists(7777777777000000130L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long    number_of_seasons          = Conversions.getSignedLong("7777777777000000130");   
                TheMother.manualKeylessNeuron(ctx, number_of_seasons, "number of seasons",Consts.NID_GEN_PROP_CLASS,(byte)0,force_height);
            });
            bFLUSH = true;
        }           

        if (!nidExists(7777777777000000131L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long    runtime          = Conversions.getSignedLong("7777777777000000131");   
                TheMother.manualKeylessNeuron(ctx, runtime, "runtime",Consts.NID_GEN_PROP_CLASS,(byte)0,force_height);
            });
            bFLUSH = true;
        }           

        if (!nidExists(7777777777000000132L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long    fictional          = Conversions.getSignedLong("7777777777000000132");   
                // Fictional and collection go under Consts.NID_EC_NON_LIVING_THING, while
                // collection type after them is a property-class entry.
                TheMother.manualKeylessNeuron(ctx, fictional, "fictional",Consts.NID_EC_NON_LIVING_THING,(byte)0,force_height);
            });
            bFLUSH = true;
        }           

        if (!nidExists(7777777777000000133L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long    collection          = Conversions.getSignedLong("7777777777000000133");   
                TheMother.manualKeylessNeuron(ctx, collection, "collection",Consts.NID_EC_NON_LIVING_THING,(byte)0,force_height);
            });
            bFLUSH = true;
        }           

        if (!nidExists(7777777777000000134L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long    collectionT          = Conversions.getSignedLong("7777777777000000134");   
                TheMother.manualKeylessNeuron(ctx, collectionT, "collection type",Consts.NID_GEN_PROP_CLASS,(byte)0,force_height);
            });
            bFLUSH = true;
        }           
               
        if (!nidExists(7777777777000000135L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                // The parent is a second id parsed from text, used only by this entry and never
                // looked up first.
                Long kinfolk  = Conversions.getSignedLong("7779726195767515267");
                Long kinfolk_niece  = Conversions.getSignedLong("7777777777000000135");   
                TheMother.manualKeylessNeuron(ctx, kinfolk_niece, "kinfolk niece",kinfolk,(byte)0,force_height);
            });
            bFLUSH = true;
        } 
        
        if (!nidExists(7777777777000000136L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                // Pastor, imam and rabbi are three separate entries under
                // Consts.NID_EC_LIVING_THING.
                Long    pastor          = Conversions.getSignedLong("7777777777000000136");   
                TheMother.manualKeylessNeuron(ctx, pastor, "pastor",Consts.NID_EC_LIVING_THING,(byte)0,force_height);
            });
            bFLUSH = true;
        }           

        if (!nidExists(7777777777000000137L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long    imam          = Conversions.getSignedLong("7777777777000000137");   
                TheMother.manualKeylessNeuron(ctx, imam, "imam",Consts.NID_EC_LIVING_THING,(byte)0,force_height);
            });
            bFLUSH = true;
        }           

        if (!nidExists(7777777777000000138L)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                Long    rabbi          = Conversions.getSignedLong("7777777777000000138");   
                TheMother.manualKeylessNeuron(ctx, rabbi, "rabbi",Consts.NID_EC_LIVING_THING,(byte)0,force_height);
            });
            bFLUSH = true;
        }           


        // Only this entry is wrapped. An exception from its guard, helper setup or insert is
        // printed and the method goes on to the lockbox entries. bFLUSH is left as it was if the
        // failure came before the flag line.
        try{            
            if (!nidExists(Consts2.NID_LOCKBOX)){
                if (npab.inceptionHelper == null){
                    npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                    npab.inceptionHelper.setStart();
                }            
                Db.useDSLContext(ctx -> {
                    // Every lockbox entry below names Consts2.NID_LOCKBOX as its parent, so this
                    // one comes first.
                    TheMother.manualKeylessNeuron(ctx, Consts2.NID_LOCKBOX, "lockbox", Consts.NID_FUND, (byte) 0,force_height);
                    // Printed on standard output each time this entry is actually inserted, not
                    // when it already exists.
                    System.out.println("lockbox maker");                
                });
                bFLUSH = true;
            }
        }catch (Exception e){
            // The stack trace goes to standard error and the exception is swallowed, so the caller
            // never sees it. The return value reflects only the inserts that succeeded.
            e.printStackTrace();
        }              

        if (!nidExists(Consts2.NID_LOCKBOX500k)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                // Lockbox children pass byte flag 1, and each gets a description blob. The block
                // height appears only in the name and the description text, never as a numeric
                // argument to the insert.
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_LOCKBOX500k, "lockbox block 500,000", Consts2.NID_LOCKBOX, (byte) 1,force_height);
               
                DefaultNeuronLoad.loadDefaultRelonToBlob(ctx, (byte)0, Consts2.NID_LOCKBOX500k,Consts.NID_CLASS_DESC,"Any funds sent here are locked until block 500k, then sent back to the sender.");                
                // Only this lockbox and the parent lockbox print a line when inserted. The later
                // lockboxes print nothing.
                System.out.println("lockbox 500k maker");                
            });
            bFLUSH = true;
        }                 

        if (!nidExists(Consts2.NID_LOCKBOX600k)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                // Same shape as the 500k entry: the neuron, then its description in the same
                // context, so the blob always refers to a record that was just written.
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_LOCKBOX600k, "lockbox block 600,000", Consts2.NID_LOCKBOX, (byte) 1,force_height);
                DefaultNeuronLoad.loadDefaultRelonToBlob(ctx, (byte)0, Consts2.NID_LOCKBOX600k,Consts.NID_CLASS_DESC,"Any funds sent here are locked until block 600k, then sent back to the sender.");                
            });
            bFLUSH = true;
        }            

        if (!nidExists(Consts2.NID_LOCKBOX700k)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_LOCKBOX700k, "lockbox block 700,000", Consts2.NID_LOCKBOX, (byte) 1,force_height);
                DefaultNeuronLoad.loadDefaultRelonToBlob(ctx, (byte)0, Consts2.NID_LOCKBOX700k,Consts.NID_CLASS_DESC,"Any funds sent here are locked until block 700k, then sent back to the sender.");                
            });
            bFLUSH = true;
        }            


        if (!nidExists(Consts2.NID_LOCKBOX800k)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_LOCKBOX800k, "lockbox block 800,000", Consts2.NID_LOCKBOX, (byte) 1,force_height);
                DefaultNeuronLoad.loadDefaultRelonToBlob(ctx, (byte)0, Consts2.NID_LOCKBOX800k,Consts.NID_CLASS_DESC,"Any funds sent here are locked until block 800k, then sent back to the sender.");                
            });
            bFLUSH = true;
        }         


        if (!nidExists(Consts2.NID_LOCKBOX900k)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_LOCKBOX900k, "lockbox block 900,000", Consts2.NID_LOCKBOX, (byte) 1,force_height);
                DefaultNeuronLoad.loadDefaultRelonToBlob(ctx, (byte)0, Consts2.NID_LOCKBOX900k,Consts.NID_CLASS_DESC,"Any funds sent here are locked until block 900k, then sent back to the sender.");                
            });
            bFLUSH = true;
        }                  


        if (!nidExists(Consts2.NID_LOCKBOX1000k)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                // Each lockbox has its own guard and shares only its parent with the others.
                // Adding one threshold does not depend on any other threshold being present.
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_LOCKBOX1000k, "lockbox block 1,000,000", Consts2.NID_LOCKBOX, (byte) 1,force_height);
                DefaultNeuronLoad.loadDefaultRelonToBlob(ctx, (byte)0, Consts2.NID_LOCKBOX1000k,Consts.NID_CLASS_DESC,"Any funds sent here are locked until block 1,000,000, then sent back to the sender.");                
            });
            bFLUSH = true;
        }                  

        

        if (!nidExists(Consts2.NID_LOCKBOX2000k)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_LOCKBOX2000k, "lockbox block 2,000,000", Consts2.NID_LOCKBOX, (byte) 1,force_height);
                DefaultNeuronLoad.loadDefaultRelonToBlob(ctx, (byte)0, Consts2.NID_LOCKBOX2000k,Consts.NID_CLASS_DESC,"Any funds sent here are locked until block 2,000,000, then sent back to the sender.");                
            });
            bFLUSH = true;
        }         



        if (!nidExists(Consts2.NID_LOCKBOX3000k)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_LOCKBOX3000k, "lockbox block 3,000,000", Consts2.NID_LOCKBOX, (byte) 1,force_height);
                DefaultNeuronLoad.loadDefaultRelonToBlob(ctx, (byte)0, Consts2.NID_LOCKBOX3000k,Consts.NID_CLASS_DESC,"Any funds sent here are locked until block 3,000,000, then sent back to the sender.");                
            });
            bFLUSH = true;
        }             


        if (!nidExists(Consts2.NID_LOCKBOX5000k)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_LOCKBOX5000k, "lockbox block 5,000,000", Consts2.NID_LOCKBOX, (byte) 1,force_height);
                DefaultNeuronLoad.loadDefaultRelonToBlob(ctx, (byte)0, Consts2.NID_LOCKBOX5000k,Consts.NID_CLASS_DESC,"Any funds sent here are locked until block 5,000,000, then sent back to the sender.");                
            });
            bFLUSH = true;
        }             


        if (!nidExists(Consts2.NID_LOCKBOX_TESTER)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                // The two tester entries follow the numbered-lockbox shape. Their description text
                // carries a test label instead of a height.
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_LOCKBOX_TESTER, "lockbox block 1,000,000", Consts2.NID_LOCKBOX, (byte) 1,force_height);
                DefaultNeuronLoad.loadDefaultRelonToBlob(ctx, (byte)0, Consts2.NID_LOCKBOX_TESTER,Consts.NID_CLASS_DESC,"Any funds sent here are locked until block (test), then sent back to the sender.");                
            });
            bFLUSH = true;
        }                  

        if (!nidExists(Consts2.NID_LOCKBOX_TESTER2)){
            if (npab.inceptionHelper == null){
                npab.inceptionHelper = new INCEPTIONHELPER(npab,ptrToANNEGUi);
                npab.inceptionHelper.setStart();
            }            
            Db.useDSLContext(ctx -> {
                TheMother.manualKeylessNeuron(ctx, Consts2.NID_LOCKBOX_TESTER2, "lockbox block 444_000", Consts2.NID_LOCKBOX, (byte) 1,force_height);
                DefaultNeuronLoad.loadDefaultRelonToBlob(ctx, (byte)0, Consts2.NID_LOCKBOX_TESTER2,Consts.NID_CLASS_DESC,"Any funds sent here are locked until block (test2), then sent back to the sender.");                
            });
            bFLUSH = true;
        }                  

        
     
        // Cleared on every normal exit, whether the helper was built in this call, was already
        // present on entry, or was never needed. The next call starts from null and builds a fresh
        // helper only if it finds something missing.
        npab.inceptionHelper = null;        
        // Reports whether anything was inserted. The value is a boxed Boolean but is never null,
        // because bFLUSH starts false and is only ever set to true.
        return bFLUSH;
    }

    /**
     * Treats any non-null record from DBHelper.getNeuron as existing and does not examine its
     * contents. Literal long arguments from postInceptionAdds are autoboxed to Long at each call
     * site.
     */
    public static Boolean nidExists(Long nid){
        // One database read per call, with nothing cached here, so every guard in
        // postInceptionAdds goes back to the store, even for ids checked earlier.
        NeuronsRecord nr = DBHelper.getNeuron(nid);
        // A null record means the id is absent, which is the only case in which postInceptionAdds
        // inserts it.
        if (nr == null) return false;
        return true;
    }
}
