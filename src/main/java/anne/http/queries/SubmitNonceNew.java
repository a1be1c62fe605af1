/*
 * Accepts a mining nonce by POST and hands it to the generator as either a solo forging attempt or
 * a share-mining submission. The constructor derives account ids from the configured solo and
 * share passphrase lists, so a miner can send a short flag instead of its seed. processRequest
 * runs a fixed chain of gates. First come node state, the account record and key, and turning
 * secretPhrase into a seed and a mode. Then come the block height, the redlist and the generator
 * call for that mode. Every exit answers with result and message and prints the elapsed
 * nanoseconds; success adds solutionSeconds.
 */
package anne.http.queries;

import anne.ANNE;
import anne.BlockchainProcessorImpl;
import anne.GeneratorStateWithMsg;
import anne.crypto.Crypto;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.peer.Peers;
import anne.props.Props;
import anne.utils.CDEBUG;

import annej.crypto.AnneCrypto;
import annej.entity.AnneAddress;

import brs.Account;
import brs.Blockchain;
import brs.Generator;
import brs.http.APIServlet;
import brs.props.PropertyService;
import brs.services.AccountService;
import brs.util.Convert;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public final class SubmitNonceNew extends APIServlet.JsonRequestHandler {

    /**
     * Filled once in the constructor, keyed by the signed id each passphrase derives; two
     * passphrases for the same id keep only the later one, because HashMap.put overwrites.
     */
    private final Map<Long, String> passphrases = new HashMap<>(); // solo mining passphrases by account id
    /**
     * Filled the same way from the share list; read only when a miner sends the SHARE flag instead
     * of a seed.
     */
    private final Map<Long, String> passphrases_share = new HashMap<>(); // pool mining for shared miners

    /**
     * Read once at construction; when false, the SOLO flag form of secretPhrase is refused.
     */
    private final boolean bALLOW_OTHER_SOLO_MINERS;
    /**
     * Read once at construction; when false, the SHARE flag form of secretPhrase is refused.
     */
    private final boolean bALLOW_OTHER_SHARE_MINERS;

    private final AccountService accountService;
    private final Generator generator;

    /**
     * Derives an address from every configured passphrase up front, so requests look up a stored
     * seed by account id without deriving keys each time. The names passed to super are the
     * request fields this handler takes.
     */
    public SubmitNonceNew(PropertyService propertyService, AccountService accountService, Blockchain blockchain, Generator generator) {
        super(new APITag[] {APITag.MINING, APITag.MINERV3}, "secretPhrase", "nonce", "accountId", "blockheight", "deadline");

        AnneCrypto AnneCryptox = AnneCrypto.getInstance();


        List<String> pw_list = propertyService.getStringList(Props.SOLO_MINING_PASSPHRASES);
        for (int p = 0; p < pw_list.size(); p++) {

            String passph = pw_list.get(p);
            AnneAddress ba = AnneCryptox.getAddressFromPassphrase(passph);
            Long nid = ba.getSignedLongId();
            passphrases.put(nid, passph);
        }


        List<String> pw_share_list = propertyService.getStringList(Props.SHARE_MINING_PASSPHRASES);
        for (int p = 0; p < pw_share_list.size(); p++) {
            String passph = pw_share_list.get(p);
            AnneAddress ba = AnneCryptox.getAddressFromPassphrase(passph);
            Long nid = ba.getSignedLongId();

            passphrases_share.put(nid, passph);
        }



        bALLOW_OTHER_SOLO_MINERS = propertyService.getBoolean(Props.ALLOW_OTHER_SOLO_MINERS);
        bALLOW_OTHER_SHARE_MINERS = propertyService.getBoolean(Props.ALLOW_OTHER_SHARE_MINERS);

        this.accountService = accountService;

        this.generator = generator;
    }

    @Override
    protected
    JsonElement processRequest(HttpServletRequest req) {

        BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();


        // Taken before any check so that every exit, failed or not, can print the elapsed time.
        long startTime = System.nanoTime();


        // Node-wide gates come first, in this order: bricked node, mempool off, not at the highest
        // height, not live. None of them read the request.
        if(npab.isBricked()) {
            JsonObject response = new JsonObject();
            response.addProperty("result", "bad");
            response.addProperty("message", "failed to create generator, this annode is bricked due to min version required: " + npab.ACTIVE_BRICK_POINT.brickMinVersionStr + " at height="+npab.ACTIVE_BRICK_POINT.activationBlock);

            long finishTime = System.nanoTime();
            System.out.println("total time " + (finishTime - startTime));

            return response;
        }


        if(!ANNE.getPropertyService().getBoolean(Props.MEMPOOL)) {
            JsonObject response = new JsonObject();
            response.addProperty("result", "bad");
            response.addProperty("message", "MEMPOOL is turned off on this annode.  No mining.");

            long finishTime = System.nanoTime();
            System.out.println("total time " + (finishTime - startTime));

            return response;
        }



        // Height is read once for the tracking check; the share-round check further down reads
        // ANNE.getHeight() again.
        int HEIGHT_NOW = ANNE.getHeight();

        if (!BPI.OPT_TRACK.isHighestHeight(HEIGHT_NOW)) {
            JsonObject response = new JsonObject();
            response.addProperty("result", "bad");
            response.addProperty("message", "cannot mine right now, annode is not at heighest height");

            long finishTime = System.nanoTime();
            System.out.println("total time " + (finishTime - startTime));

            return response;
        }

        if (!BPI.canAcceptSelfMiningNonce()) {
            JsonObject response = new JsonObject();
            response.addProperty("result", "bad");
            response.addProperty("message", "annode is in sync mode (not live).  Must be live.");

            long finishTime = System.nanoTime();
            System.out.println("total time " + (finishTime - startTime));

            return response;
        }

        JsonObject response = new JsonObject();


        // Solo is the default mode; only the secretPhrase handling below can switch to share
        // mining.
        Boolean bSHAREMINING = false;
        Boolean bSOLOMINING = true;


        String accountIdStr = req.getParameter("accountId");
        long accountIdLong = 0;

        try {
            // accountId may be in any form AnneAddress.fromEither accepts; any exception it throws
            // becomes the malformed-id reply.
            accountIdLong = AnneAddress.fromEither(accountIdStr).getSignedLongId();
        }catch(Exception e){
            response.addProperty("result", "bad");
            response.addProperty("message", "Missing or malformed account id");

            long finishTime = System.nanoTime();
            System.out.println("total time " + (finishTime - startTime));

            return response;
        }


        Account acct = Account.getAccount(accountIdLong);

        // No account record means the id was never onboarded, so it cannot mine.
        if(acct == null){
            response.addProperty("result", "bad");
            response.addProperty("message", "Account " + accountIdLong + " must be onboarded to mine.");

            long finishTime = System.nanoTime();
            System.out.println("total time " + (finishTime - startTime));

            return response;

        }

        // ie onboarded, unkeyed, and pubkey neuron can never self mine
        if(acct.getPublicKey() == null) {
            response.addProperty("result", "bad");
            response.addProperty("message", "Account " + accountIdLong + " must be onboarded to mine.");

            long finishTime = System.nanoTime();
            System.out.println("total time " + (finishTime - startTime));

            return response;
        }


        // keyless neurons can never mine
        if(!acct.hasNonZeroPubKeyBytes()) {
            response.addProperty("result", "bad");
            response.addProperty("message", "Account " + accountIdLong + " must be onboarded and a key'd neuron to mine.");

            long finishTime = System.nanoTime();
            System.out.println("total time " + (finishTime - startTime));

            return response;
        }





        // secretPhrase doubles as a mode selector. A value shorter than 20 characters, or none at
        // all, is a flag and is replaced by a configured seed. A longer value is a real seed,
        // which may carry a trailing -SHARE tag.
        String secret = req.getParameter("secretPhrase");

        // if less than 20 char, it is not a full seed with the -SHARE suffix
        if(secret == null || secret.length() < 20){
            // check to see if user specified share mining first
            if("SHARE".equals(secret) || "-SHARE".equals(secret)){
                // special flag to say it is a share mine

                if(!bALLOW_OTHER_SHARE_MINERS){

                        response.addProperty("result", "bad");
                        response.addProperty("message", "Share seed found but the flag bALLOW_OTHER_SHARE_MINERS for allow other share miners is turned off.");

                        long finishTime = System.nanoTime();
                        System.out.println("total time " + (finishTime - startTime));

                        return response;

                }


                // With the share flag, the stored share seed for this id replaces the flag when
                // one is configured.
                bSOLOMINING = false;
                bSHAREMINING = true;

                if(passphrases_share.containsKey(accountIdLong))
                    secret = passphrases_share.get(accountIdLong);


            } else if("SOLO".equals(secret) || "-SOLO".equals(secret)){
                // special flag to say it is a solo mine

                if(!bALLOW_OTHER_SOLO_MINERS){

                    response.addProperty("result", "bad");
                    response.addProperty("message", "Solo seed found but the flag bALLOW_OTHER_SHARE_MINERS for allow other solo miners is turned off.");

                    long finishTime = System.nanoTime();
                    System.out.println("total time " + (finishTime - startTime));

                    return response;

                }


                bSOLOMINING = true;
                bSHAREMINING = false;

                // Unlike the other short forms, SOLO with no stored seed sets secret to null,
                // which the null check below rejects.
                if(passphrases.containsKey(accountIdLong))
                    secret = passphrases.get(accountIdLong);
                else
                    secret = null;


            } else if(secret == null || secret.length() < 20){
                // means we have only a true solo mine mode

                bSOLOMINING = true;
                bSHAREMINING = false;

                // Any other short or missing secret means solo mining with the stored solo seed
                // for this id when one exists; otherwise the value is kept, and a null one is
                // rejected below.
                if(passphrases.containsKey(accountIdLong))
                    secret = passphrases.get(accountIdLong);

            }

        } else if(secret.endsWith("-SHARE") && secret.length() > 25){
            // special flag to say it is a share mine

            secret = secret.substring(0, secret.length()-6);
            // Only a seed longer than 25 characters that ends in -SHARE has the six-character
            // suffix cut, e.g. 30 characters become a 24-character seed. A 20 to 25 character seed
            // ending in -SHARE stays whole and is mined solo.
            bSOLOMINING = false;
            bSHAREMINING = true;

        }



        // Null here only when no secretPhrase was sent or SOLO was sent, and no stored solo seed
        // exists for the id.
        if(secret == null){
            response.addProperty("result", "bad");
            response.addProperty("message", "no seed has been provided for the miner and no seed was found in the solo or shared.");

            long finishTime = System.nanoTime();
            System.out.println("total time " + (finishTime - startTime));

            return response;

        }









        long nonce = Convert.parseUnsignedLong(req.getParameter("nonce"));
        String blockheight = Convert.emptyToNull(req.getParameter("blockheight"));


        // blockheight is optional; when sent it must name the next block, e.g. with a last height
        // of 456 only 457 passes.
        if(blockheight != null){


            try {
                int height = Integer.parseInt(blockheight);

                int our_last_height = BPI.getLastHeight();
                if (height != our_last_height + 1) {

                    response.addProperty("result", "bad");
                    response.addProperty("message", "Given block height does not match current blockchain height");

                    long finishTime = System.nanoTime();
                    System.out.println("total time " + (finishTime - startTime));

                    return response;

                }

            }catch(NumberFormatException e){

                response.addProperty("result", "bad");
                response.addProperty("message", "Given block height is not a number");

                long finishTime = System.nanoTime();
                System.out.println("total time " + (finishTime - startTime));

                return response;

            }


        }



        // make sure they are not redlisted at this point
        if(BPI.isRedlistedNid(accountIdLong)) {


            response.addProperty("result", "bad");
            response.addProperty("message", accountIdLong+" is REDLISTED");

            long finishTime = System.nanoTime();
            System.out.println("total time " + (finishTime - startTime));

            return response;

        }




        byte[] minerPubKey = null;

        Generator.GeneratorState generatorState = null;
        GeneratorStateWithMsg genX = null;




        if(bSHAREMINING) {

            // Marks this node as share mining before the round check, so the mark is set even when
            // the round is then refused.
            Peers.setSelfShare();

            // every 5th block is not a share mining round
            if (ANNE.getHeight() % 5 == 0) {
                // Heights divisible by 5 are not share rounds, e.g. height 100 is refused here and
                // height 101 continues.
                response.addProperty("result", "bad");
                response.addProperty("message", "current height " + ANNE.getHeight() + " not a share mining round :: failed to create generator");

                long finishTime = System.nanoTime();
                System.out.println("total time " + (finishTime - startTime));

                return response;
            }



            // The key comes from the resolved secret, which may be the stored share seed or the
            // sent seed with -SHARE cut off.
            minerPubKey = Crypto.getPublicKey(secret);
            if (minerPubKey == null) {
                response.addProperty("result", "bad");
                response.addProperty("message", "Bad passphrase :: failed to create generator");

                long finishTime = System.nanoTime();
                System.out.println("total time " + (finishTime - startTime));

                return response;
            }

            Long acctId = brs.Account.getId(minerPubKey);

            if (acctId == null || acctId == 0) {
                response.addProperty("result", "bad");
                response.addProperty("message", "failed to create generator :: failed to create generator");

                long finishTime = System.nanoTime();
                System.out.println("total time " + (finishTime - startTime));

                return response;
            }


            Account shareMinerAcct = accountService.getAccount(acctId);

            if (shareMinerAcct == null || shareMinerAcct.getPublicKey() == null) {
                response.addProperty("result", "bad");
                response.addProperty("message", "failed to create generator :: Miner " + acctId + " must be registered on ANNE to mine with a valid identity.  Onboard via solo mine, from ANNE fren or exchange.");

                long finishTime = System.nanoTime();
                System.out.println("total time " + (finishTime - startTime));

                return response;

            }

            // The seed must derive the very account named in accountId, so a seed of another
            // registered account is still refused.
            if (!acctId.equals(accountIdLong)) {
                response.addProperty("result", "bad");
                response.addProperty("message", "failed to create generator :: Shared key does not produce that acct id.");

                long finishTime = System.nanoTime();
                System.out.println("total time " + (finishTime - startTime));

                return response;

            }


            // sign blockheight
            AnneCrypto bc = AnneCrypto.getInstance();
            // A non-null blockheight has already parsed above, so this repeats that value. The
            // signed text joins the id and the height, e.g. id 123 at height 457 gives 123h:457.
            int height = blockheight != null ? Integer.parseInt(blockheight) : BPI.getLastHeight() + 1;
            String msg = "" + acctId + "h:" + height;
            byte[] msgBytes = Convert.toBytes(msg);
            byte[] sig = bc.sign(msgBytes, secret);
            String sigHex = Convert.toHexString(sig);


            CDEBUG.printf(CDEBUG.CYAN, "self sm submit of nid "+accountIdLong);
            // The generator gets the public key and the hex signature, not the secret; a non-null
            // msg on the result means it refused the nonce.
            genX = generator.addShareNonce(nonce, minerPubKey, sigHex, height);
            if (genX.msg != null) {
                System.out.println("failed generator:" + genX.msg);
                response.addProperty("result", "bad");
                response.addProperty("message", "failed to create generator :: " + genX.msg);

                long finishTime = System.nanoTime();
                System.out.println("total time " + (finishTime - startTime));

                return response;


            } else {
                // Only msg is checked on this path; a null gs with no message falls through to the
                // generic failure below.
                generatorState = genX.gs;

                if(!NetworkParametersAnneBase.getInstance().nodeIsOnboarded())
                    NetworkParametersAnneBase.getInstance().scatLog("Thank you for donating your non-onboarded broadcasting SM cuts to the Boosties fund! " + accountIdLong);

            }
        }



        else if(bSOLOMINING) {

            // refuse to forge while the node is offline
            BlockchainProcessorImpl.RUNTIME_MINING_STATUS rms = BPI.canSoloMine();
            // Only INTERNET_OFF stops solo mining here; any other status continues.
            if (rms == BlockchainProcessorImpl.RUNTIME_MINING_STATUS.INTERNET_OFF) {

                JsonObject response2 = new JsonObject();
                response2.addProperty("result", "bad");
                response2.addProperty("message", "cannot forge block if you are not connected to the internet.  This will cause a fork on this node.");

                long finishTime = System.nanoTime();
                System.out.println("total time " + (finishTime - startTime));

                return response2;

            }



            minerPubKey = Crypto.getPublicKey(secret);
            if (minerPubKey == null) {
                response.addProperty("result", "bad");
                response.addProperty("message", "failed to create generator :: Bad passphrase.");

                long finishTime = System.nanoTime();
                System.out.println("total time " + (finishTime - startTime));

                return response;
            }



            Long acctId = brs.Account.getId(minerPubKey);

            if (acctId == null || acctId == 0) {
                response.addProperty("result", "bad");
                response.addProperty("message", "failed to create generator :: Bad passphrase.");

                long finishTime = System.nanoTime();
                System.out.println("total time " + (finishTime - startTime));

                return response;
            }


            // Set only after the secret yields a nonzero account id.
            Peers.setSelfSolo();



            // deadline is parsed only for the log line below; -1 means none was sent.
            String deadline_string = Convert.emptyToNull(req.getParameter("deadline"));
            int deadline = -1;
            if(deadline_string != null)
                deadline = Integer.parseInt(deadline_string);

            System.out.println("nonce received, " + nonce+" claimed deadline: "+deadline + " sub height:"+blockheight);


            // Solo mining passes the secret itself to the generator, which reports failure through
            // msg or a null gs.
            genX = generator.addNonce(secret, nonce);
            if(genX.msg != null || genX.gs == null){
                response.addProperty("result", "bad");
                response.addProperty("message", "failed to create generator :: "+genX.msg);

                long finishTime = System.nanoTime();
                System.out.println("total time " + (finishTime - startTime));

                return response;


            }

            generatorState = genX.gs;


        }







        // Catches a share-mining result that carried neither a message nor a state.
        if (generatorState == null) {
            response.addProperty("result", "bad");
            response.addProperty("message", "failed to create generator (unknown?)");

            long finishTime = System.nanoTime();
            System.out.println("total time " + (finishTime - startTime));

            return response;
        }




        response.addProperty("result", "success");
        response.addProperty("message", "success");

        // solutionSeconds from the generator state is the only mining data returned to the miner.
        response.addProperty("solutionSeconds", generatorState.getSolutionSeconds());


        System.out.println("successful nonce, ss:" + generatorState.getSolutionSeconds());


        long finishTime = System.nanoTime();
        System.out.println("total time " + (finishTime - startTime));

        return response;
    }

    @Override
    public boolean requirePost() {
        // Marks this handler as POST-only for APIServlet.
        return true;
    }
}
