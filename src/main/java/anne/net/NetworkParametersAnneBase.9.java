/*
 * Registers this node type's HTTP API handlers on top of those the base network parameters
 * register. adjustAPIs first lets the superclass fill the shared route-to-handler map. It then
 * walks a fixed list of route names, asks the APIServlet whether each one should be added, and
 * only then puts a newly built handler into the map under that name. Transaction-building handlers
 * receive the inherited parameterService and apiTransactionManager, and the two authentication
 * handlers share one NodeAdmin held by this object. A few handlers are built with the blockchain,
 * the transaction processor or the generator, and three routes also depend on boolean node
 * properties.
 */
package anne.net;
import anne.ANNE;
import anne.external_data.SendAltData;
import anne.http.WILDHandlers;
import anne.http.broadcasters.ChildRelons.ASDFMakeYesNoRisk;
import anne.http.broadcasters.ChildRelons.ASDFTakeYesNoRisk;
import anne.http.broadcasters.ChildRelons.AddBoosties;
import anne.http.broadcasters.ChildRelons.MakeAnndleEdit;
import anne.http.broadcasters.ChildRelons.MakeCollabReq;
import anne.http.broadcasters.ChildRelons.MakeGlobalLocation;
import anne.http.broadcasters.ChildRelons.MakeSubAnndle;
import anne.http.broadcasters.ChildRelons.SendChildRelon;
import anne.http.broadcasters.ChildRelons.ViewPDN;
import anne.http.broadcasters.SelfRelons.AnndleBuysideOffer;
import anne.http.broadcasters.SelfRelons.AnndleOfferAccept;
import anne.http.broadcasters.SelfRelons.AnndleOfferReject;
import anne.http.broadcasters.SelfRelons.AnndleOfferRevoke;
import anne.http.broadcasters.SelfRelons.AnndleRenew;
import anne.http.broadcasters.SelfRelons.AnndleSellback;
import anne.http.broadcasters.SelfRelons.AnnexNeuron;
import anne.http.broadcasters.SelfRelons.AnnounceCustodialNeuron;
import anne.http.broadcasters.SelfRelons.AnorgVoteCall;
import anne.http.broadcasters.SelfRelons.MakeAnjInviteResp;
import anne.http.broadcasters.SelfRelons.MakeBountyClaim;
import anne.http.broadcasters.SelfRelons.MakeGlobal;
import anne.http.broadcasters.SelfRelons.MakeKeylessNeuron;
import anne.http.broadcasters.SelfRelons.MakePDN;
import anne.http.broadcasters.SelfRelons.SendSelfRelon;
import anne.http.localhost_only.Debug_peeringinfo;
import anne.http.net.AAUTHFINISH;
import anne.http.net.AAUTHHANDSHAKE;
import anne.http.net.ADFPriceMetrix;
import anne.http.net.AnnodeDetails;
import anne.http.net.AvoidCorsDBPEDIA;
import anne.http.net.AvoidCorsWIKISPOOKS;
import anne.http.net.AvoidCorsWikimediaImg;
import anne.http.net.AvoidTheDamnCors;
import anne.http.net.AvoidTheDamnCorsMexc;
import anne.http.net.DeleteLnot;
import anne.http.net.GetAChatSessions;
import anne.http.net.GetAndCacheFile;
import anne.http.net.GetAndCacheFileFromElement;
import anne.http.net.GetMsgsForSesh;
import anne.http.net.GetRedlist;
import anne.http.net.HealMetaData;
import anne.http.net.LatestADFPrice;
import anne.http.net.LatestReleases;
import anne.http.net.SendMsgForSesh;
import anne.http.net.ShowcaseMetrics;
import anne.http.queries.CalculateAnnexPrice;
import anne.http.queries.ChaseInsGWV;
import anne.http.queries.ChaseInsWithRelnGWV;
import anne.http.queries.Debug_ShareMiners;
import anne.http.queries.Debug_WBG_hunt;
import anne.http.queries.Debug_WBG_hunt_revalidate_txid;
import anne.http.queries.Debug_Xpeeringinfo_public;
import anne.http.queries.Debug_antor;
import anne.http.queries.Debug_auditNonce;
import anne.http.queries.Debug_checkNID;
import anne.http.queries.Debug_checkTXID;
import anne.http.queries.Debug_clocktime;
import anne.http.queries.Debug_freeze;
import anne.http.queries.Debug_getRAMvars;
import anne.http.queries.Debug_investigateMerge;
import anne.http.queries.Debug_newNeuron;
import anne.http.queries.Debug_remakeAntor;
import anne.http.queries.Debug_scatBalance;
import anne.http.queries.Debug_signedToUnsigned;
import anne.http.queries.Debug_unsignedToSigned;
import anne.http.queries.GetANNEID;
import anne.http.queries.GetANNEID_historic;
import anne.http.queries.GetANNEID_ranks;
import anne.http.queries.GetANNEID_stat;
import anne.http.queries.GetANNEXWhales;
import anne.http.queries.GetANNEXWhalesNaplex;
import anne.http.queries.GetANNE_epochDate;
import anne.http.queries.GetAllFromNeuronRelonsGeneric;
import anne.http.queries.GetAllInsToTheseNids;
import anne.http.queries.GetAllMyStuff;
import anne.http.queries.GetAllNeuronsFor;
import anne.http.queries.GetAllNumesForNid;
import anne.http.queries.GetAllNumestonesForNid;
import anne.http.queries.GetAllOuts;
import anne.http.queries.GetAllPayments;
import anne.http.queries.GetAllPaymentsIn;
import anne.http.queries.GetAllPreloads;
import anne.http.queries.GetAllToNeuronRelonsGeneric;
import anne.http.queries.GetAllToNeuronRelonsGeneric2;
import anne.http.queries.GetAnndlePricing;
import anne.http.queries.GetAnneidXLeaders;
import anne.http.queries.GetAplex;
import anne.http.queries.GetAplexDebug;
import anne.http.queries.GetAwarvuMetaSummary;
import anne.http.queries.GetAwarvuSummaryFor;
import anne.http.queries.GetBlockByHeightOrID;
import anne.http.queries.GetBlockIdsByHeights;
import anne.http.queries.GetByAltBeTextAndBe;
import anne.http.queries.GetByClassAndRelon;
import anne.http.queries.GetCollabRelon;
import anne.http.queries.GetCollabRelons;
import anne.http.queries.GetCompany;
import anne.http.queries.GetDirectFundsOf;
import anne.http.queries.GetFileNeurons;
import anne.http.queries.GetGlobal;
import anne.http.queries.GetLastBlocks;
import anne.http.queries.GetLatestMsgs;
import anne.http.queries.GetLnots;
import anne.http.queries.GetLocation;
import anne.http.queries.GetLocationParts;
import anne.http.queries.GetMergeReconByNids;
import anne.http.queries.GetMergeReconByTXID;
import anne.http.queries.GetMyNuminerRaces;
import anne.http.queries.GetMySponsoredNaplex;
import anne.http.queries.GetNamedLocation;
import anne.http.queries.GetNaplexByClass;
import anne.http.queries.GetNeuron;
import anne.http.queries.GetNidsByAnums;
import anne.http.queries.GetNume;
import anne.http.queries.GetNumes;
import anne.http.queries.GetNumesByPat;
import anne.http.queries.GetNumesForSale;
import anne.http.queries.GetNumestonesForSale;
import anne.http.queries.GetNuminerAlltime;
import anne.http.queries.GetNuminerRace;
import anne.http.queries.GetNuminerRaces;
import anne.http.queries.GetNuminerRoundSummary;
import anne.http.queries.GetNuminerSummary;
import anne.http.queries.GetNuminerUserRanks;
import anne.http.queries.GetNuminerXLeaders;
import anne.http.queries.GetPendings;
import anne.http.queries.GetPerson;
import anne.http.queries.GetPersonWithBday;
import anne.http.queries.GetRAG;
import anne.http.queries.GetRecentNewNeurons;
import anne.http.queries.GetRelon;
import anne.http.queries.GetRelonsWithSysRefTXID;
import anne.http.queries.GetRelonsWithSysRefTxid;
import anne.http.queries.GetRelonsWithTo;
import anne.http.queries.GetRichList;
import anne.http.queries.GetSpecificAwarenesses;
import anne.http.queries.GetSubAnndle;
import anne.http.queries.GetTXIDSThatDontExistInMEMPOOOL;
import anne.http.queries.GetTopXAnnexByLevel;
import anne.http.queries.GetVoteData;
import anne.http.queries.HasFileByNid;
import anne.http.queries.HypergraphSearchWithRelons;
import anne.http.queries.JavscriptErrorReporting;
import anne.http.queries.LookupNid;
import anne.http.queries.LookupNids;
import anne.http.queries.LookupNidsGetAllOuts;
import anne.http.queries.LookupNidsNonAwareness;
import anne.http.queries.LookupPaymentTxids;
import anne.http.queries.LookupTxids;
import anne.http.queries.NukePeer;
import anne.http.queries.ParticipantChase;
import anne.http.queries.QueryByRelonJSON;
import anne.http.queries.QueryForAltID;
import anne.http.queries.QueryForAltIDs;
import anne.http.queries.QueryForAndy;
import anne.http.queries.QueryForAwareness;
import anne.http.queries.QueryForCircuitOutsAndIns;
import anne.http.queries.QueryForDelete;
import anne.http.queries.QueryForIdentity;
import anne.http.queries.QueryForIns;
import anne.http.queries.QueryForInsWithTo;
import anne.http.queries.QueryForInstChildren;
import anne.http.queries.QueryForLatestXANNEX;
import anne.http.queries.QueryForLatestXANNEXNaplex;
import anne.http.queries.QueryForLocationParts;
import anne.http.queries.QueryForNakedText;
import anne.http.queries.QueryForNakedTextNaplex;
import anne.http.queries.QueryForOuts;
import anne.http.queries.QueryForOutsAndIns;
import anne.http.queries.QueryForOutsAndInsFroms;
import anne.http.queries.QueryForOutsAndIns_BEM;
import anne.http.queries.QueryForOutsFroms;
import anne.http.queries.QueryForOutsFroms_not;
import anne.http.queries.QueryForOuts_BEM;
import anne.http.queries.QueryForOuts_not;
import anne.http.queries.QueryForRecents;
import anne.http.queries.QueryForRecentsNaplex;
import anne.http.queries.QueryForText;
import anne.http.queries.QueryForTextAndBe;
import anne.http.queries.QueryForTextWithContext;
import anne.http.queries.QueryForText_BEM;
import anne.http.queries.QueryForUser;
import anne.http.queries.QueryTosFromRelns;
import anne.http.queries.ServeFile;
import anne.http.queries.getAllMyStuff_SPandOB;
import anne.props.Props;
import brs.Generator;
import brs.http.APIServlet;
import brs.props.PropertyService;
import java.util.Map;

/**
 * The only state this class declares is the NodeAdmin below; parameterService and
 * apiTransactionManager are inherited fields. Their values are read inside adjustAPIs, so each
 * handler captures whatever references those fields hold at the moment it is registered.
 */
public class NetworkParametersAnneBase extends NetworkParametersBase {

  /**
   * Created once per instance and handed to both the ANNODEAuthHandshake and ANNODEAuthFinish
   * handlers, so both routes work on the same object. Calling adjustAPIs again on this instance
   * reuses it rather than creating a fresh one.
   */
  private NodeAdmin nodeAdmin = new NodeAdmin();

  /**
   * Mutates the map the servlet dispatches from in place and returns nothing. The gen argument is
   * passed to the superclass and, in this method, used only by the debug_auditNonce handler.
   */
  @Override
  public void adjustAPIs(
      Map<String, APIServlet.HttpRequestHandler> apiRequestHandlers,
      Generator gen,
      APIServlet apiServlet) {
    // Must run first. The base entries are put before the ones below, so for any route name used
    // both there and here, the handler from this method is the one left in the map, because
    // Map.put replaces the existing value for a key.
    super.adjustAPIs(apiRequestHandlers, gen, apiServlet);
    // Fetched once from the static ANNE accessor and consulted only for the three property-gated
    // routes near the end. The flags are read during registration, so changing a property later
    // neither adds nor removes those routes.
    PropertyService ps = ANNE.getPropertyService();
    // Every route follows this pattern: addRoute decides whether the name is enabled, and the
    // handler is constructed only when it returns true, so a disabled route never instantiates its
    // handler. The name is written twice as a literal, once for addRoute and once as the map key,
    // so the two must be kept identical by hand when adding or renaming a route.
    if (apiServlet.addRoute("addBoosties")) {
      // Each broadcaster handler in this block gets the same inherited parameterService and
      // apiTransactionManager references, so all of them work through the same two shared service
      // objects. Each route still gets its own handler instance.
      apiRequestHandlers.put("addBoosties", new AddBoosties(parameterService, apiTransactionManager));
    }
    // The anndle offer, renew and sellback routes are independent entries; addRoute enabling one
    // of them says nothing about the others, and each is checked separately.
    if (apiServlet.addRoute("anndleBuysideOffer")) {
      apiRequestHandlers.put("anndleBuysideOffer", new AnndleBuysideOffer(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("anndleOfferRevoke")) {
      apiRequestHandlers.put("anndleOfferRevoke", new AnndleOfferRevoke(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("anndleOfferReject")) {
      apiRequestHandlers.put("anndleOfferReject", new AnndleOfferReject(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("anndleOfferAccept")) {
      apiRequestHandlers.put("anndleOfferAccept", new AnndleOfferAccept(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("anndleRenew")) {
      apiRequestHandlers.put("anndleRenew", new AnndleRenew(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("anndleSellback")) {
      apiRequestHandlers.put("anndleSellback", new AnndleSellback(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("annexNeuron")) {
      apiRequestHandlers.put("annexNeuron", new AnnexNeuron(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("announceCustodialNeuron")) {
      apiRequestHandlers.put("announceCustodialNeuron", new AnnounceCustodialNeuron(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("anorgVoteCall")) {
      apiRequestHandlers.put("anorgVoteCall", new AnorgVoteCall(parameterService, apiTransactionManager));
    }
    // These two names start with upper-case letters, unlike most routes here. String keys compare
    // with equals, which is case-sensitive, so the key has to match this exact casing for a
    // request to reach the handler.
    if (apiServlet.addRoute("ASDFMakeYesNoRisk")) {
      apiRequestHandlers.put("ASDFMakeYesNoRisk", new ASDFMakeYesNoRisk(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("ASDFTakeYesNoRisk")) {
      apiRequestHandlers.put("ASDFTakeYesNoRisk", new ASDFTakeYesNoRisk(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("makeAnndleEdit")) {
      apiRequestHandlers.put("makeAnndleEdit", new MakeAnndleEdit(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("makeAnjInviteResp")) {
      apiRequestHandlers.put("makeAnjInviteResp", new MakeAnjInviteResp(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("makeBountyClaim")) {
      apiRequestHandlers.put("makeBountyClaim", new MakeBountyClaim(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("makeCollabReq")) {
      apiRequestHandlers.put("makeCollabReq", new MakeCollabReq(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("makeGlobal")) {
      apiRequestHandlers.put("makeGlobal", new MakeGlobal(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("makeGlobalLocation")) {
      apiRequestHandlers.put("makeGlobalLocation", new MakeGlobalLocation(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("makeKeylessNeuron")) {
      apiRequestHandlers.put("makeKeylessNeuron", new MakeKeylessNeuron(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("makePDN")) {
      apiRequestHandlers.put("makePDN", new MakePDN(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("makeSubAnndle")) {
      apiRequestHandlers.put("makeSubAnndle", new MakeSubAnndle(parameterService, apiTransactionManager));
    }
    // The two generic senders come from the ChildRelons and SelfRelons broadcaster packages. They
    // are registered exactly like the specific makers above them, with the same two constructor
    // arguments.
    if (apiServlet.addRoute("sendChildRelon")) {
      apiRequestHandlers.put("sendChildRelon", new SendChildRelon(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("sendSelfRelon")) {
      apiRequestHandlers.put("sendSelfRelon", new SendSelfRelon(parameterService, apiTransactionManager));
    }
    if (apiServlet.addRoute("viewPDN")) {
      apiRequestHandlers.put("viewPDN", new ViewPDN(parameterService, apiTransactionManager));
    }
    // The handshake and finish handlers take nodeAdmin instead of apiTransactionManager. Because
    // both receive the single field instance, anything one of them stores in nodeAdmin is visible
    // to the other on later requests.
    if (apiServlet.addRoute("ANNODEAuthHandshake")) {
      apiRequestHandlers.put("ANNODEAuthHandshake", new AAUTHHANDSHAKE(parameterService, nodeAdmin));
    }
    if (apiServlet.addRoute("ANNODEAuthFinish")) {
      apiRequestHandlers.put("ANNODEAuthFinish", new AAUTHFINISH(parameterService, nodeAdmin));
    }
    // From here on, most handlers use a no-argument constructor. They receive nothing from this
    // class, so any service they rely on has to be reached some other way than through constructor
    // arguments.
    if (apiServlet.addRoute("annodeDetails")) {
      apiRequestHandlers.put("annodeDetails", new AnnodeDetails());
    }
    if (apiServlet.addRoute("showcaseMetrics")) {
      apiRequestHandlers.put("showcaseMetrics", new ShowcaseMetrics());
    }
    // calculateAnnexPrice is registered like the metrics handlers around it: no constructor
    // arguments and no property gate, only the addRoute check.
    if (apiServlet.addRoute("calculateAnnexPrice")) {
      apiRequestHandlers.put("calculateAnnexPrice", new CalculateAnnexPrice());
    }
    // The debug_ routes are registered the same way as ordinary ones. Nothing in this method
    // restricts them beyond the boolean addRoute returns for each name.
    if (apiServlet.addRoute("debug_scatBalance")) {
      apiRequestHandlers.put("debug_scatBalance", new Debug_scatBalance());
    }
    if (apiServlet.addRoute("debug_antor")) {
      apiRequestHandlers.put("debug_antor", new Debug_antor());
    }
    if (apiServlet.addRoute("debug_getRAMvars")) {
      apiRequestHandlers.put("debug_getRAMvars", new Debug_getRAMvars());
    }
    if (apiServlet.addRoute("debug_peeringinfo")) {
      apiRequestHandlers.put("debug_peeringinfo", new Debug_peeringinfo());
    }
    // This route departs from the pattern. The handler is held in a local variable first, and the
    // method writes to standard output in two cases: when addRoute declines the route, and when
    // the map returns null for the key right after the put.
    if (apiServlet.addRoute("debug_Xpeeringinfo_public")) {
      Debug_Xpeeringinfo_public test = new Debug_Xpeeringinfo_public();
      apiRequestHandlers.put("debug_Xpeeringinfo_public", test);
      if (apiRequestHandlers.get("debug_Xpeeringinfo_public") == null) {
        System.out.println("WHAT IS GOING ON??????");
      }
    } else {
      // Printed on every adjustAPIs call in which addRoute returns false for
      // debug_Xpeeringinfo_public. No other declined route produces output.
      System.out.println("WHERE IS THIS???");
    }
    if (apiServlet.addRoute("debug_remakeAntor")) {
      apiRequestHandlers.put("debug_remakeAntor", new Debug_remakeAntor());
    }
    if (apiServlet.addRoute("debug_ShareMiners")) {
      apiRequestHandlers.put("debug_ShareMiners", new Debug_ShareMiners());
    }
    if (apiServlet.addRoute("debug_signedToUnsigned")) {
      apiRequestHandlers.put("debug_signedToUnsigned", new Debug_signedToUnsigned());
    }
    if (apiServlet.addRoute("debug_unsignedToSigned")) {
      apiRequestHandlers.put("debug_unsignedToSigned", new Debug_unsignedToSigned());
    }
    if (apiServlet.addRoute("debug_checkNID")) {
      apiRequestHandlers.put("debug_checkNID", new Debug_checkNID());
    }
    if (apiServlet.addRoute("debug_clocktime")) {
      apiRequestHandlers.put("debug_clocktime", new Debug_clocktime());
    }
    // Receives the blockchain and the unconfirmed-transaction store from ANNE at registration
    // time. ANNE's blockchain and stores therefore have to be available before adjustAPIs is
    // called, and the handler keeps those references from then on.
    if (apiServlet.addRoute("debug_checkTXID")) {
      apiRequestHandlers.put(
          "debug_checkTXID",
          new Debug_checkTXID(ANNE.getBlockchain(), ANNE.getStores().getUnconfirmedTransactionStore()));
    }
    if (apiServlet.addRoute("debug_investigateMerge")) {
      apiRequestHandlers.put("debug_investigateMerge", new Debug_investigateMerge());
    }
    if (apiServlet.addRoute("debug_newNeuron")) {
      apiRequestHandlers.put("debug_newNeuron", new Debug_newNeuron());
    }
    if (apiServlet.addRoute("debug_freeze")) {
      apiRequestHandlers.put("debug_freeze", new Debug_freeze());
    }
    // The only handler in this method built with gen, the Generator passed in by the caller, so it
    // holds the same generator the superclass was given.
    if (apiServlet.addRoute("debug_auditNonce")) {
      apiRequestHandlers.put("debug_auditNonce", new Debug_auditNonce(gen));
    }
    if (apiServlet.addRoute("debug_WBG_hunt")) {
      apiRequestHandlers.put("debug_WBG_hunt", new Debug_WBG_hunt());
    }
    if (apiServlet.addRoute("debug_WBG_hunt_revalidate_txid")) {
      apiRequestHandlers.put("debug_WBG_hunt_revalidate_txid", new Debug_WBG_hunt_revalidate_txid());
    }
    // Plain route and handler pairs follow. Each writes its own distinct key, so their relative
    // order has no effect on the resulting map.
    if (apiServlet.addRoute("deleteLnot")) {
      apiRequestHandlers.put("deleteLnot", new DeleteLnot());
    }
    if (apiServlet.addRoute("healMetaData")) {
      apiRequestHandlers.put("healMetaData", new HealMetaData());
    }
    if (apiServlet.addRoute("getAChatSessions")) {
      apiRequestHandlers.put("getAChatSessions", new GetAChatSessions());
    }
    // getAllOuts is a separate route and class from lookupNidsGetAllOuts further down, even though
    // the names overlap.
    if (apiServlet.addRoute("getAllOuts")) {
      apiRequestHandlers.put("getAllOuts", new GetAllOuts());
    }
    if (apiServlet.addRoute("getAllPreloads")) {
      apiRequestHandlers.put("getAllPreloads", new GetAllPreloads());
    }
    if (apiServlet.addRoute("getAllFromNeuronRelonsGeneric")) {
      apiRequestHandlers.put("getAllFromNeuronRelonsGeneric", new GetAllFromNeuronRelonsGeneric());
    }
    if (apiServlet.addRoute("getAllInsToTheseNids")) {
      apiRequestHandlers.put("getAllInsToTheseNids", new GetAllInsToTheseNids());
    }
    if (apiServlet.addRoute("getAllToNeuronRelonsGeneric")) {
      apiRequestHandlers.put("getAllToNeuronRelonsGeneric", new GetAllToNeuronRelonsGeneric());
    }
    // getAllToNeuronRelonsGeneric2 is its own key and handler class next to
    // getAllToNeuronRelonsGeneric; registering one has no effect on the other.
    if (apiServlet.addRoute("getAllToNeuronRelonsGeneric2")) {
      apiRequestHandlers.put("getAllToNeuronRelonsGeneric2", new GetAllToNeuronRelonsGeneric2());
    }
    if (apiServlet.addRoute("getAndCacheFile")) {
      apiRequestHandlers.put("getAndCacheFile", new GetAndCacheFile());
    }
    if (apiServlet.addRoute("getAndCacheFileFromElement")) {
      apiRequestHandlers.put("getAndCacheFileFromElement", new GetAndCacheFileFromElement());
    }
    if (apiServlet.addRoute("getFileNeurons")) {
      apiRequestHandlers.put("getFileNeurons", new GetFileNeurons());
    }
    if (apiServlet.addRoute("getNuminerRace")) {
      apiRequestHandlers.put("getNuminerRace", new GetNuminerRace());
    }
    if (apiServlet.addRoute("getNuminerRaces")) {
      apiRequestHandlers.put("getNuminerRaces", new GetNuminerRaces());
    }
    if (apiServlet.addRoute("getMyNuminerRaces")) {
      apiRequestHandlers.put("getMyNuminerRaces", new GetMyNuminerRaces());
    }
    if (apiServlet.addRoute("getNuminerAlltime")) {
      apiRequestHandlers.put("getNuminerAlltime", new GetNuminerAlltime());
    }
    if (apiServlet.addRoute("getLatestMsgs")) {
      apiRequestHandlers.put("getLatestMsgs", new GetLatestMsgs());
    }
    if (apiServlet.addRoute("getRAG")) {
      apiRequestHandlers.put("getRAG", new GetRAG());
    }
    if (apiServlet.addRoute("getRelon")) {
      apiRequestHandlers.put("getRelon", new GetRelon());
    }
    // Differs only by letter case from the getRelonsWithSysRefTXID route registered further down.
    // They are separate keys mapped to separate handler classes.
    if (apiServlet.addRoute("getRelonsWithSysRefTxid")) {
      apiRequestHandlers.put("getRelonsWithSysRefTxid", new GetRelonsWithSysRefTxid());
    }
    if (apiServlet.addRoute("chaseInsGWV")) {
      apiRequestHandlers.put("chaseInsGWV", new ChaseInsGWV());
    }
    if (apiServlet.addRoute("chaseInsWithRelnGWV")) {
      apiRequestHandlers.put("chaseInsWithRelnGWV", new ChaseInsWithRelnGWV());
    }
    if (apiServlet.addRoute("getANNEID_historic")) {
      apiRequestHandlers.put("getANNEID_historic", new GetANNEID_historic());
    }
    if (apiServlet.addRoute("getAllMyStuff")) {
      apiRequestHandlers.put("getAllMyStuff", new GetAllMyStuff());
    }
    if (apiServlet.addRoute("getAllMyStuff_SPandOB")) {
      // The handler class name begins with a lower-case letter, but it is still a class,
      // constructed with no arguments like its neighbours.
      apiRequestHandlers.put("getAllMyStuff_SPandOB", new getAllMyStuff_SPandOB());
    }
    if (apiServlet.addRoute("getAllNeuronsFor")) {
      apiRequestHandlers.put("getAllNeuronsFor", new GetAllNeuronsFor());
    }
    if (apiServlet.addRoute("getAllPaymentsIn")) {
      apiRequestHandlers.put("getAllPaymentsIn", new GetAllPaymentsIn());
    }
    if (apiServlet.addRoute("getAllPayments")) {
      apiRequestHandlers.put("getAllPayments", new GetAllPayments());
    }
    if (apiServlet.addRoute("getAnndlePricing")) {
      apiRequestHandlers.put("getAnndlePricing", new GetAnndlePricing());
    }
    if (apiServlet.addRoute("getANNEID")) {
      apiRequestHandlers.put("getANNEID", new GetANNEID());
    }
    if (apiServlet.addRoute("getANNEID_ranks")) {
      apiRequestHandlers.put("getANNEID_ranks", new GetANNEID_ranks());
    }
    if (apiServlet.addRoute("getANNEID_stat")) {
      apiRequestHandlers.put("getANNEID_stat", new GetANNEID_stat());
    }
    if (apiServlet.addRoute("getANNEXWhales")) {
      apiRequestHandlers.put("getANNEXWhales", new GetANNEXWhales());
    }
    if (apiServlet.addRoute("getANNEXWhalesNaplex")) {
      apiRequestHandlers.put("getANNEXWhalesNaplex", new GetANNEXWhalesNaplex());
    }
    if (apiServlet.addRoute("getANNE_epochDate")) {
      apiRequestHandlers.put("getANNE_epochDate", new GetANNE_epochDate());
    }
    if (apiServlet.addRoute("getAplex")) {
      apiRequestHandlers.put("getAplex", new GetAplex());
    }
    if (apiServlet.addRoute("getAplexDebug")) {
      apiRequestHandlers.put("getAplexDebug", new GetAplexDebug());
    }
    if (apiServlet.addRoute("getAwarvuMetaSummary")) {
      apiRequestHandlers.put("getAwarvuMetaSummary", new GetAwarvuMetaSummary());
    }
    if (apiServlet.addRoute("getAwarvuSummaryFor")) {
      apiRequestHandlers.put("getAwarvuSummaryFor", new GetAwarvuSummaryFor());
    }
    // The two block lookup handlers are given ANNE.getBlockchain() when the route is registered,
    // so each holds that blockchain reference for every later request.
    if (apiServlet.addRoute("getBlockByHeightOrID")) {
      apiRequestHandlers.put("getBlockByHeightOrID", new GetBlockByHeightOrID(ANNE.getBlockchain()));
    }
    if (apiServlet.addRoute("getBlockIdsByHeights")) {
      apiRequestHandlers.put("getBlockIdsByHeights", new GetBlockIdsByHeights(ANNE.getBlockchain()));
    }
    if (apiServlet.addRoute("getByAltBeTextAndBe")) {
      apiRequestHandlers.put("getByAltBeTextAndBe", new GetByAltBeTextAndBe());
    }
    if (apiServlet.addRoute("getByClassAndRelon")) {
      apiRequestHandlers.put("getByClassAndRelon", new GetByClassAndRelon());
    }
    if (apiServlet.addRoute("getCollabRelon")) {
      apiRequestHandlers.put("getCollabRelon", new GetCollabRelon());
    }
    if (apiServlet.addRoute("getCollabRelons")) {
      apiRequestHandlers.put("getCollabRelons", new GetCollabRelons());
    }
    if (apiServlet.addRoute("getCompany")) {
      apiRequestHandlers.put("getCompany", new GetCompany());
    }
    if (apiServlet.addRoute("getDirectFundsOf")) {
      apiRequestHandlers.put("getDirectFundsOf", new GetDirectFundsOf());
    }
    if (apiServlet.addRoute("getGlobal")) {
      apiRequestHandlers.put("getGlobal", new GetGlobal());
    }
    // Also built with the blockchain reference, so like the block lookups above it, this
    // registration needs ANNE's blockchain to exist when adjustAPIs runs.
    if (apiServlet.addRoute("getLastBlocks")) {
      apiRequestHandlers.put("getLastBlocks", new GetLastBlocks(ANNE.getBlockchain()));
    }
    if (apiServlet.addRoute("getLnots")) {
      apiRequestHandlers.put("getLnots", new GetLnots());
    }
    if (apiServlet.addRoute("getLocation")) {
      apiRequestHandlers.put("getLocation", new GetLocation());
    }
    if (apiServlet.addRoute("getLocationParts")) {
      apiRequestHandlers.put("getLocationParts", new GetLocationParts());
    }
    if (apiServlet.addRoute("getMergeReconByTXID")) {
      apiRequestHandlers.put("getMergeReconByTXID", new GetMergeReconByTXID());
    }
    if (apiServlet.addRoute("getMergeReconByNids")) {
      apiRequestHandlers.put("getMergeReconByNids", new GetMergeReconByNids());
    }
    if (apiServlet.addRoute("getMsgsForSesh")) {
      apiRequestHandlers.put("getMsgsForSesh", new GetMsgsForSesh());
    }
    if (apiServlet.addRoute("getMySponsoredNaplex")) {
      apiRequestHandlers.put("getMySponsoredNaplex", new GetMySponsoredNaplex());
    }
    if (apiServlet.addRoute("getNamedLocation")) {
      apiRequestHandlers.put("getNamedLocation", new GetNamedLocation());
    }
    if (apiServlet.addRoute("getNaplexByClass")) {
      apiRequestHandlers.put("getNaplexByClass", new GetNaplexByClass());
    }
    if (apiServlet.addRoute("getNeuron")) {
      apiRequestHandlers.put("getNeuron", new GetNeuron());
    }
    if (apiServlet.addRoute("getNidsByAnums")) {
      apiRequestHandlers.put("getNidsByAnums", new GetNidsByAnums());
    }
    if (apiServlet.addRoute("getAllNumesForNid")) {
      apiRequestHandlers.put("getAllNumesForNid", new GetAllNumesForNid());
    }
    if (apiServlet.addRoute("getAllNumestonesForNid")) {
      apiRequestHandlers.put("getAllNumestonesForNid", new GetAllNumestonesForNid());
    }
    if (apiServlet.addRoute("getAnneidXLeaders")) {
      apiRequestHandlers.put("getAnneidXLeaders", new GetAnneidXLeaders());
    }
    if (apiServlet.addRoute("getNume")) {
      apiRequestHandlers.put("getNume", new GetNume());
    }
    if (apiServlet.addRoute("getNumes")) {
      apiRequestHandlers.put("getNumes", new GetNumes());
    }
    if (apiServlet.addRoute("getNumesForSale")) {
      apiRequestHandlers.put("getNumesForSale", new GetNumesForSale());
    }
    if (apiServlet.addRoute("getNumestonesForSale")) {
      apiRequestHandlers.put("getNumestonesForSale", new GetNumestonesForSale());
    }
    if (apiServlet.addRoute("getNumesByPat")) {
      apiRequestHandlers.put("getNumesByPat", new GetNumesByPat());
    }
    if (apiServlet.addRoute("getNuminerSummary")) {
      apiRequestHandlers.put("getNuminerSummary", new GetNuminerSummary());
    }
    if (apiServlet.addRoute("getNuminerRoundSummary")) {
      apiRequestHandlers.put("getNuminerRoundSummary", new GetNuminerRoundSummary());
    }
    if (apiServlet.addRoute("getNuminerXLeaders")) {
      apiRequestHandlers.put("getNuminerXLeaders", new GetNuminerXLeaders());
    }
    if (apiServlet.addRoute("getNuminerUserRanks")) {
      apiRequestHandlers.put("getNuminerUserRanks", new GetNuminerUserRanks());
    }
    if (apiServlet.addRoute("getPendings")) {
      apiRequestHandlers.put("getPendings", new GetPendings());
    }
    if (apiServlet.addRoute("getPerson")) {
      apiRequestHandlers.put("getPerson", new GetPerson());
    }
    if (apiServlet.addRoute("getPersonWithBday")) {
      apiRequestHandlers.put("getPersonWithBday", new GetPersonWithBday());
    }
    if (apiServlet.addRoute("getRedlist")) {
      apiRequestHandlers.put("getRedlist", new GetRedlist());
    }
    if (apiServlet.addRoute("getRichList")) {
      apiRequestHandlers.put("getRichlist", new GetRichList());
    }
    if (apiServlet.addRoute("getRelonsWithTo")) {
      apiRequestHandlers.put("getRelonsWithTo", new GetRelonsWithTo());
    }
    if (apiServlet.addRoute("getRelonsWithSysRefTXID")) {
      apiRequestHandlers.put("getRelonsWithSysRefTXID", new GetRelonsWithSysRefTXID());
    }
    if (apiServlet.addRoute("getSpecificAwarenesses")) {
      apiRequestHandlers.put("getSpecificAwarenesses", new GetSpecificAwarenesses());
    }
    if (apiServlet.addRoute("getSubAnndle")) {
      apiRequestHandlers.put("getSubAnndle", new GetSubAnndle());
    }
    if (apiServlet.addRoute("getTopXAnnexByLevel")) {
      apiRequestHandlers.put("getTopXAnnexByLevel", new GetTopXAnnexByLevel());
    }
    if (apiServlet.addRoute("getRecentNewNeurons")) {
      apiRequestHandlers.put("getRecentNewNeurons", new GetRecentNewNeurons());
    }
    // Built with the transaction processor obtained when this method runs; it is the only handler
    // here that receives that object.
    if (apiServlet.addRoute("getTXIDSThatDontExistInMEMPOOOL")) {
      apiRequestHandlers.put(
          "getTXIDSThatDontExistInMEMPOOOL",
          new GetTXIDSThatDontExistInMEMPOOOL(ANNE.getTransactionProcessor()));
    }
    if (apiServlet.addRoute("getVoteData")) {
      apiRequestHandlers.put("getVoteData", new GetVoteData());
    }
    if (apiServlet.addRoute("hypergraphSearchWithRelons")) {
      apiRequestHandlers.put("hypergraphSearchWithRelons", new HypergraphSearchWithRelons());
    }
    if (apiServlet.addRoute("javscriptErrorReporting")) {
      apiRequestHandlers.put("javscriptErrorReporting", new JavscriptErrorReporting());
    }
    if (apiServlet.addRoute("lookupNid")) {
      apiRequestHandlers.put("lookupNid", new LookupNid());
    }
    if (apiServlet.addRoute("lookupNids")) {
      apiRequestHandlers.put("lookupNids", new LookupNids());
    }
    if (apiServlet.addRoute("lookupNidsGetAllOuts")) {
      apiRequestHandlers.put("lookupNidsGetAllOuts", new LookupNidsGetAllOuts());
    }
    if (apiServlet.addRoute("lookupNidsNonAwareness")) {
      apiRequestHandlers.put("lookupNidsNonAwareness", new LookupNidsNonAwareness());
    }
    if (apiServlet.addRoute("lookupTxids")) {
      apiRequestHandlers.put("lookupTxids", new LookupTxids());
    }
    if (apiServlet.addRoute("lookupPaymentTxid")) {
      apiRequestHandlers.put("lookupPaymentTxid", new LookupPaymentTxids());
    }
    if (apiServlet.addRoute("nukePeer")) {
      apiRequestHandlers.put("nukePeer", new NukePeer());
    }
    if (apiServlet.addRoute("participantChase")) {
      apiRequestHandlers.put("participantChase", new ParticipantChase());
    }
    if (apiServlet.addRoute("queryByRelonJSON")) {
      apiRequestHandlers.put("queryByRelonJSON", new QueryByRelonJSON());
    }
    if (apiServlet.addRoute("queryForAndy")) {
      apiRequestHandlers.put("queryForAndy", new QueryForAndy());
    }
    if (apiServlet.addRoute("queryForAwareness")) {
      apiRequestHandlers.put("queryForAwareness", new QueryForAwareness());
    }
    if (apiServlet.addRoute("queryForCircuitOutsAndIns")) {
      apiRequestHandlers.put("queryForCircuitOutsAndIns", new QueryForCircuitOutsAndIns());
    }
    if (apiServlet.addRoute("queryForDelete")) {
      apiRequestHandlers.put("queryForDelete", new QueryForDelete());
    }
    if (apiServlet.addRoute("queryForIdentity")) {
      apiRequestHandlers.put("queryForIdentity", new QueryForIdentity());
    }
    if (apiServlet.addRoute("queryForInstChildren")) {
      apiRequestHandlers.put("queryForInstChildren", new QueryForInstChildren());
    }
    if (apiServlet.addRoute("queryForIns")) {
      apiRequestHandlers.put("queryForIns", new QueryForIns());
    }
    if (apiServlet.addRoute("queryForInsWithTo")) {
      apiRequestHandlers.put("queryForInsWithTo", new QueryForInsWithTo());
    }
    if (apiServlet.addRoute("queryForLatestXANNEX")) {
      apiRequestHandlers.put("queryForLatestXANNEX", new QueryForLatestXANNEX());
    }
    if (apiServlet.addRoute("queryForLatestXANNEXNaplex")) {
      apiRequestHandlers.put("queryForLatestXANNEXNaplex", new QueryForLatestXANNEXNaplex());
    }
    if (apiServlet.addRoute("queryForLocationParts")) {
      apiRequestHandlers.put("queryForLocationParts", new QueryForLocationParts());
    }
    // Each member of the queryForOuts family (plain, _BEM, AndIns, AndInsFroms, AndIns_BEM,
    // Froms_not, Froms, _not) is a separate route that must pass addRoute on its own.
    if (apiServlet.addRoute("queryForOuts")) {
      apiRequestHandlers.put("queryForOuts", new QueryForOuts());
    }
    if (apiServlet.addRoute("queryForOuts_BEM")) {
      apiRequestHandlers.put("queryForOuts_BEM", new QueryForOuts_BEM());
    }
    if (apiServlet.addRoute("queryForOutsAndIns")) {
      apiRequestHandlers.put("queryForOutsAndIns", new QueryForOutsAndIns());
    }
    if (apiServlet.addRoute("queryForOutsAndInsFroms")) {
      apiRequestHandlers.put("queryForOutsAndInsFroms", new QueryForOutsAndInsFroms());
    }
    if (apiServlet.addRoute("queryForOutsAndIns_BEM")) {
      apiRequestHandlers.put("queryForOutsAndIns_BEM", new QueryForOutsAndIns_BEM());
    }
    if (apiServlet.addRoute("queryForOutsFroms_not")) {
      apiRequestHandlers.put("queryForOutsFroms_not", new QueryForOutsFroms_not());
    }
    if (apiServlet.addRoute("queryForOutsFroms")) {
      apiRequestHandlers.put("queryForOutsFroms", new QueryForOutsFroms());
    }
    if (apiServlet.addRoute("queryForOuts_not")) {
      apiRequestHandlers.put("queryForOuts_not", new QueryForOuts_not());
    }
    if (apiServlet.addRoute("queryForRecents")) {
      apiRequestHandlers.put("queryForRecents", new QueryForRecents());
    }
    if (apiServlet.addRoute("queryForRecentsNaplex")) {
      apiRequestHandlers.put("queryForRecentsNaplex", new QueryForRecentsNaplex());
    }
    if (apiServlet.addRoute("queryForNakedText")) {
      apiRequestHandlers.put("queryForNakedText", new QueryForNakedText());
    }
    if (apiServlet.addRoute("queryForNakedTextNaplex")) {
      apiRequestHandlers.put("queryForNakedTextNaplex", new QueryForNakedTextNaplex());
    }
    if (apiServlet.addRoute("queryForText")) {
      apiRequestHandlers.put("queryForText", new QueryForText());
    }
    if (apiServlet.addRoute("queryForTextAndBe")) {
      apiRequestHandlers.put("queryForTextAndBe", new QueryForTextAndBe());
    }
    if (apiServlet.addRoute("queryForText_BEM")) {
      apiRequestHandlers.put("queryForText_BEM", new QueryForText_BEM());
    }
    if (apiServlet.addRoute("queryForUser")) {
      apiRequestHandlers.put("queryForUser", new QueryForUser());
    }
    if (apiServlet.addRoute("queryForAltID")) {
      apiRequestHandlers.put("queryForAltID", new QueryForAltID());
    }
    if (apiServlet.addRoute("queryForAltIDs")) {
      apiRequestHandlers.put("queryForAltIDs", new QueryForAltIDs());
    }
    if (apiServlet.addRoute("queryForTextWithContext")) {
      apiRequestHandlers.put("queryForTextWithContext", new QueryForTextWithContext());
    }
    if (apiServlet.addRoute("queryTosFromRelns")) {
      apiRequestHandlers.put("queryTosFromRelns", new QueryTosFromRelns());
    }
    // The release and ADF price routes have no property gate; addRoute alone decides whether they
    // are offered.
    if (apiServlet.addRoute("latestReleases")) {
      apiRequestHandlers.put("latestReleases", new LatestReleases());
    }
    if (apiServlet.addRoute("latestADFPrice")) {
      apiRequestHandlers.put("latestADFPrice", new LatestADFPrice());
    }
    if (apiServlet.addRoute("ADFPriceMetrix")) {
      apiRequestHandlers.put("ADFPriceMetrix", new ADFPriceMetrix());
    }
    if (apiServlet.addRoute("sendMsgForSesh")) {
      apiRequestHandlers.put("sendMsgForSesh", new SendMsgForSesh());
    }
    if (apiServlet.addRoute("serveFile")) {
      apiRequestHandlers.put("serveFile", new ServeFile());
    }
    if (apiServlet.addRoute("hasFileByNid")) {
      apiRequestHandlers.put("hasFileByNid", new HasFileByNid());
    }
    // Gated by a property as well as addRoute. The property is checked first and &&
    // short-circuits, so addRoute is never called for WILDHandlers when Props.WILD_ADMIN is false;
    // swapping the operands would change that.
    if (ps.getBoolean(Props.WILD_ADMIN) && apiServlet.addRoute("WILDHandlers")) {
      apiRequestHandlers.put("WILDHandlers", new WILDHandlers());
    }
    // Same gating as WILDHandlers: Props.AD_HELPER_PARTICIPATE decides whether sendAltData is even
    // offered to addRoute.
    if (ps.getBoolean(Props.AD_HELPER_PARTICIPATE) && apiServlet.addRoute("sendAltData")) {
      apiRequestHandlers.put("sendAltData", new SendAltData());
    }

    // The first three avoidCors routes depend only on addRoute, unlike avoidTheDamnCors below,
    // which also needs Props.CORS_PROXY.
    if (apiServlet.addRoute("avoidCorsWIKISPOOKS")) {
      apiRequestHandlers.put("avoidCorsWIKISPOOKS", new AvoidCorsWIKISPOOKS());
    }
    if (apiServlet.addRoute("avoidCorsDBPEDIA")) {
      apiRequestHandlers.put("avoidCorsDBPEDIA", new AvoidCorsDBPEDIA());
    }
    if (apiServlet.addRoute("avoidCorsWikimediaImg")) {
      apiRequestHandlers.put("avoidCorsWikimediaImg", new AvoidCorsWikimediaImg());
    }
    // With CORS_PROXY false, this route is never added, even if addRoute would accept it;
    // avoidTheDamnCorsMexc after it stays governed by addRoute alone.
    if (ps.getBoolean(Props.CORS_PROXY) && apiServlet.addRoute("avoidTheDamnCors")) {
      apiRequestHandlers.put("avoidTheDamnCors", new AvoidTheDamnCors());
    }
    // Last registration. When the method returns, the map holds the superclass entries plus every
    // route from this method that addRoute, and where present the property flag, allowed.
    if (apiServlet.addRoute("avoidTheDamnCorsMexc")) {
      apiRequestHandlers.put("avoidTheDamnCorsMexc", new AvoidTheDamnCorsMexc());
    }
  }
}
