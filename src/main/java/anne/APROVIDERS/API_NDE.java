package anne.APROVIDERS;

import anne.AnnePeerStream.NeuronDataEntry;
import anne.AnneWallet.RelonsSuper;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.RelonsThisAnnodeOnlyRecord;
import anne.gui.RelonDataEntry;
import anne.utils.CDEBUG;
import anne.utils.Consts;
import anne.utils.DBHelper;
import anne.utils.LOCALRELONHELPER;

import java.util.ArrayList;
import java.util.Collection;

// this class is about the use of a neuron as an API

// this is a provider, the purpose is to test and get oracles
public class API_NDE extends NeuronDataEntry
{
    // the data point class, should work local once chased

    private Long dp_class=null;
    private NeuronDataEntry dpClassNDE=null;
    public NeuronDataEntry getDPNDE(){ return dpClassNDE;};

    private Long run_class_nid=null;

    public Long getRunClass(){ return run_class_nid;};

    //api uri like "https://api.provider.example" <- this url comes from NID_PROVIDER_URI
    //param string like "/api0/asset/demo?assetId=1664" <- this url comes from NID_URI_PARAMS

    private String uri=null;
    public String getURI(){ return uri;};

    private String uri_param_string=null;
    public String getURIParamString(){ return uri_param_string;};

    // like "currency_code", "btc"
    private ArrayList<String> live_uri_vars=new ArrayList<String>();
    public ArrayList<String> getLiveURIVars(){ return live_uri_vars;};

    // like "result.abbreviation"
    private String results_obj_path=null;
    public String getResultObjPath(){ return results_obj_path;};

    public String live_ready_uri =null;

    public API_NDE(Long nid)
    {
        if (nid==null) return;

        this.nid=nid;


        // nobody else can get a local 9 nid
        if (NeuronDataEntry.isLocal9s(this.nid))
        {
            // this is a local relon, but not hardcoded.
            chaseAllLocal();
            space= RelonDataEntry.DATA_SPACE.LOCAL_ONLY;
        } else
        {
            // now we can chase all real
            // we know our space by doing this

            if (chaseAllReal())
            {
                space= RelonDataEntry.DATA_SPACE.ANNE;
            } else
            {
                // this space is also possible for instances that just "come in" from the swarm
                space= RelonDataEntry.DATA_SPACE.TEMP;

                // note missing names.
                if (name==null || name.length()==0)
                {
                    CDEBUG.printf(CDEBUG.RED,"WE HAVE NO NAME FOR " + this.nid + " space " + getSpaceText() + "?");
                }
            }
        }
    }

    // use to get nid only
    public API_NDE(Long nid, RelonDataEntry.DATA_SPACE space)
    {
        this.nid=nid;
        this.space=space;
    }

    public API_NDE(Long nid,String name, RelonDataEntry.DATA_SPACE space)
    {
        this.nid=nid;
        this.name=name;
        this.space=space;
    }

    public API_NDE(Long nid, String name)
    {
        super(nid);

        setName(name);

        // nobody else can get a local 9 nid
        if (NeuronDataEntry.isLocal9s(this.nid))
        {
            // this is a local relon, but not hardcoded.
            chaseAllLocal();
            space= RelonDataEntry.DATA_SPACE.LOCAL_ONLY;
        } else
        {
            // now we can chase all real
            if (chaseAllReal())
            {
                space= RelonDataEntry.DATA_SPACE.ANNE;
            } else
            {
                // this space is also possible for instances that just "come in" from the swarm
                space= RelonDataEntry.DATA_SPACE.TEMP;
            }
        }
    }

    @Override
    public void addSuperRelon(RelonsSuper rel)
    {
        super.addSuperRelon(rel);

        if (rel.getReln().equals(APIMaker.NID_PROVIDER_URI))
        {
            uri=rel.getToS().trim();
            CDEBUG.printf2(CDEBUG.CYAN,"setting provider uri",CDEBUG.GREEN,uri);
        } else if (rel.getReln().equals(APIMaker.NID_URI_PARAMS))
        {
            uri_param_string=rel.getToS().trim();
            CDEBUG.printf2(CDEBUG.CYAN,"setting uri_param_string",CDEBUG.GREEN,uri_param_string);
        } else if (rel.getReln().equals(APIMaker.NID_LIVE_URI_VARS))
        {
            if (live_uri_vars==null) live_uri_vars=new ArrayList<String>();
            // add these to the array for later processing; could be 0 or more
            // do not allow a duplicate
            String toS=rel.getToS();
            if (toS!=null)
            {
                if (live_uri_vars.indexOf(rel.getToS())==-1) live_uri_vars.add(rel.getToS());
            }
            CDEBUG.printf2(CDEBUG.CYAN,"setting live_uri_vars",CDEBUG.GREEN,rel.getToS());
        } else if (rel.getReln().equals(APIMaker.NID_RESULTS_OBJ_PATH))
        {
            results_obj_path=rel.getToS();
            CDEBUG.printf2(CDEBUG.CYAN,"setting results_obj_path",CDEBUG.GREEN,results_obj_path);
        } else if (rel.getReln().equals(APIMaker.NID_ORACLE_DATA_POINT))
        {
            if (dpClassNDE==null)
            {
                // only set the data point class if not TEMP.
                if (!rel.space.equals(RelonDataEntry.DATA_SPACE.TEMP))
                {
                    NeuronDataEntry dpNDE=new NeuronDataEntry(rel.getToA());
                    setDPNDE(dpNDE);
                }
            }
        } else if (rel.getReln().equals(APIMaker.NID_ORACLE_DATA_RUN))
        {
            run_class_nid=rel.getToA();
        }

    }

    @Override
    public void addLocalRel(RelonsThisAnnodeOnlyRecord rel)
    {
        super.addLocalRel(rel);

        if (rel.getReln().equals(APIMaker.NID_PROVIDER_URI))
        {
            uri=rel.getToS().trim();
            CDEBUG.printf2(CDEBUG.CYAN,"setting provider uri",CDEBUG.GREEN,uri);
        } else if (rel.getReln().equals(APIMaker.NID_URI_PARAMS))
        {
            uri_param_string=rel.getToS().trim();
            CDEBUG.printf2(CDEBUG.CYAN,"setting uri_param_string",CDEBUG.GREEN,uri_param_string);
        } else if (rel.getReln().equals(APIMaker.NID_LIVE_URI_VARS))
        {
            if (live_uri_vars==null) live_uri_vars=new ArrayList<String>();
            // add these to the array for later processing; could be 0 or more
            // do not allow a duplicate
            String toS=rel.getToS();
            if (toS!=null)
            {
                if (live_uri_vars.indexOf(rel.getToS())==-1) live_uri_vars.add(rel.getToS());
            }
            CDEBUG.printf2(CDEBUG.CYAN,"setting live_uri_vars",CDEBUG.GREEN,rel.getToS());
        } else if (rel.getReln().equals(APIMaker.NID_RESULTS_OBJ_PATH))
        {
            results_obj_path=rel.getToS();
            CDEBUG.printf2(CDEBUG.CYAN,"setting results_obj_path",CDEBUG.GREEN,results_obj_path);
        } else if (rel.getReln().equals(APIMaker.NID_ORACLE_DATA_POINT))
        {
            NeuronDataEntry dpNDE=new NeuronDataEntry(rel.getToA());
            setDPNDE(dpNDE);
        } else if (rel.getReln().equals(APIMaker.NID_ORACLE_DATA_RUN))
        {
            run_class_nid=rel.getToA();
        }
    }

    @Override
    public void addNarrRel(NarrRecord rel)
    {
        super.addNarrRel(rel);

        if (rel.getReln().equals(APIMaker.NID_PROVIDER_URI))
        {
            uri=rel.getToS().trim();
            CDEBUG.printf2(CDEBUG.CYAN,"setting provider uri",CDEBUG.GREEN,uri);
        } else if (rel.getReln().equals(APIMaker.NID_URI_PARAMS))
        {
            uri_param_string=rel.getToS().trim();
            CDEBUG.printf2(CDEBUG.CYAN,"setting uri_param_string",CDEBUG.GREEN,uri_param_string);
        } else if (rel.getReln().equals(APIMaker.NID_LIVE_URI_VARS))
        {
            if (live_uri_vars==null) live_uri_vars=new ArrayList<String>();
            // add these to the array for later processing; could be 0 or more
            // do not allow a duplicate
            String toS=rel.getToS();
            if (toS!=null)
            {
                if (live_uri_vars.indexOf(rel.getToS())==-1) live_uri_vars.add(rel.getToS());
            }
            CDEBUG.printf2(CDEBUG.CYAN,"setting live_uri_vars",CDEBUG.GREEN,rel.getToS());
        } else if (rel.getReln().equals(APIMaker.NID_RESULTS_OBJ_PATH))
        {
            results_obj_path=rel.getToS();
            CDEBUG.printf2(CDEBUG.CYAN,"setting results_obj_path",CDEBUG.GREEN,results_obj_path);
        } else if (rel.getReln().equals(APIMaker.NID_ORACLE_DATA_POINT))
        {
            NeuronDataEntry dpNDE=new NeuronDataEntry(rel.getToA());
            setDPNDE(dpNDE);
        } else if (rel.getReln().equals(APIMaker.NID_ORACLE_DATA_RUN))
        {
            run_class_nid=rel.getToA();
        }
    }

    @Override
    public void chase()
    {
        CDEBUG.printf(CDEBUG.GREEN,"API_NDE.chase");
        if (bCHASED)
        {
            System.out.println("this has already been chased");
            return;
        }

        if (space.equals(RelonDataEntry.DATA_SPACE.LOCAL_ONLY))
        {
            chaseAllLocal();
        } else if (space.equals(RelonDataEntry.DATA_SPACE.ANNE))
        {
            chaseAllReal();
        }

    }

    @Override
    public Boolean chaseAllReal()
    {
        if (nid==null) return false;
        if (bCHASED) return true;

        // only the outbound connections are fetched.

        Collection<NarrRecord> rels= DBHelper.getAllOuts(nid);

        // if we got some, agood
        if (rels!=null && rels.size()>0)
        {
            addNarrRels(rels);
            setChased(true);
            return true;
        }
        return false;
    }

    @Override
    public void addNarrRels(Collection<NarrRecord> rels)
    {
        for (NarrRecord rel : rels)
        {
            addNarrRel(rel);
        }
    }

    @Override
    public Boolean chaseAllLocal()
    {
        if (nid==null) return false;

        if (bCHASED) return true;

        // chase ALL local relons from this nid.

        Collection<RelonsThisAnnodeOnlyRecord> rels2= LOCALRELONHELPER.getAllFrom(nid);

        // if we got some, agood
        if (rels2!=null && rels2.size()>0)
        {
            addLocalRels(rels2);
            setChased(true);
            return true;
        }
        return false;
    }

    @Override
    public void addLocalRels(Collection<RelonsThisAnnodeOnlyRecord> rels)
    {
        for (RelonsThisAnnodeOnlyRecord rel : rels)
        {
            addLocalRel(rel);
        }
    }


    public static API_NDE newTempNeuron(String name, String ntype, Long parent_nid, Boolean makeSupportingRelons)
    {
        if (ntype!=null) ntype=ntype.toUpperCase();

        Long new_nid= NeuronDataEntry.GEN_RANDOM_LOCAL_NID();

        API_NDE nde=new API_NDE(new_nid,name, RelonDataEntry.DATA_SPACE.TEMP);

        nde.setNTypeFromStr(ntype);
        nde.setChased(true);

        if (parent_nid!=null) nde.setBeNid(parent_nid);

        // supporting relons are optional


        if (makeSupportingRelons)
        {
            Long nid_reln=Consts.NID_CLASS;
            if (ntype!=null)
            {
                if (ntype.equals("INST"))
                {
                    nid_reln=Consts.NID_INST;
                }
            }

            // RELON TO STAMP, NAME AS TEXT
            nde.newRelon(RelonDataEntry.DATA_SPACE.TEMP,nde,(byte) 1, Consts.NID_NAME, (byte) 7,null,name);

            if (parent_nid!=null)
            {
                // RELON TO STAMP, CLASS OR INSTANCE AS ANNEWV
                nde.newRelon(RelonDataEntry.DATA_SPACE.TEMP,nde,(byte) 1, nid_reln, (byte) 1, parent_nid,null);
            }
        }

        return nde;
    }

    private NeuronDataEntry APIRunNDE=null;

    public NeuronDataEntry makeAPIRun(String string)
    {
        //gets the run class for this APIMaker
        Long be_nid=getRunClass();

        if (be_nid==null)
        {
            CDEBUG.printf(CDEBUG.RED,"WE NEED A RUN CLASS!!!!");
        }

        // new INSTANCE of the API in the TEMP space
        APIRunNDE=NeuronDataEntry.newTempNeuron(string,"INST",getRunClass(),true);

        return APIRunNDE;
    }

    public void setDPNDE(NeuronDataEntry xdpClassNDE)
    {
        dpClassNDE=xdpClassNDE;
        dp_class=dpClassNDE.nid;
    }

    public Long getDPNid()
    {
        return dp_class;
    }

    public String getDPName()
    {
        if (dpClassNDE==null) return "";
        return dpClassNDE.getName();
    }

    public ArrayList<RelonsSuper> getDPParams()
    {
        if (dpClassNDE==null) return new ArrayList<RelonsSuper>();
        return dpClassNDE.getRelonsSuper((byte) 2);
    }

    public ArrayList<String> getLiveVars()
    {
        return getSuperStrings((byte) 3, APIMaker.NID_LIVE_URI_VARS);
    }

    public String getResultsObjPath()
    {
        return getSuperString((byte) 3, APIMaker.NID_RESULTS_OBJ_PATH);
    }

    public Integer getExpectedDPs()
    {
        ArrayList<RelonsSuper> params=getRelonsSuper((byte) 2);
        return params.size();
    }
}
