package anne.neurons.loaders;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.Passervars;

import org.jooq.DSLContext;

public class LocationsLoader  {
	
	public static Long NID_CONSTITUENT = Conversions.getSignedLong("7775238842023699728");
	public static long NID_COUNTRY			   = Conversions.getSignedLong("7773279276859581115");
	public					  static Long NID_CONSTITUENT_OF  = Conversions.getSignedLong("7771195041236647730");

	public static long NID_CAPITAL             = Conversions.getSignedLong("7770776933030070645");
	public static long NID_POLITY				= Conversions.getSignedLong("7773730208317207007");

	public static long NID_REGION				= Conversions.getSignedLong("7771114886139770106");
	public static long NID_ATON_AREA			= Conversions.getSignedLong("7775491443891783838");		
	public static long NID_PROVINCE			= Conversions.getSignedLong("7773009519142577067");
	public static long NID_COALITION			= Conversions.getSignedLong("7773122582197693350");
	
	
	public			 long earth_nid, island_nid;
	public			 Passervars pvs=null;
	
	private  void doExtras(EarlyConcepts ECS, DSLContext ctx) {
		
       Long uk = Conversions.getSignedLong("7774394707491698257");
       
       Long scottland = Conversions.getSignedLong("77744417557502620");
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, scottland, NID_CONSTITUENT_OF, uk);
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, uk, NID_CONSTITUENT, scottland);
       
       Long wales = Conversions.getSignedLong("7774443974146497873");
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, wales, NID_CONSTITUENT_OF, uk);
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, uk, NID_CONSTITUENT, wales);
       
       Long northernIreland = Conversions.getSignedLong("7774446613428035638");
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, northernIreland, NID_CONSTITUENT_OF, uk);
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, uk, NID_CONSTITUENT, northernIreland);
       
       Long england_nid = Conversions.getSignedLong("777443224486652655");
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, england_nid, NID_CONSTITUENT_OF, uk);
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, uk, NID_CONSTITUENT, england_nid);
       

       /*
        * Denmark and its constituent islands.
        */
       Long denmark = Conversions.getSignedLong("7771040316004674127");
       Long faroeIslands = Conversions.getSignedLong("7771326294301531949");
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, faroeIslands, NID_CONSTITUENT_OF, denmark);
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, denmark, NID_CONSTITUENT, faroeIslands);
       DefaultNeuronLoad.editDefaultRelonToA(	(byte) 1, faroeIslands, NID_POLITY, NID_COUNTRY, NID_ATON_AREA);
                
       Long greenland = Conversions.getSignedLong("7771570897794150805");
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, greenland, NID_CONSTITUENT_OF, denmark);
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, denmark, NID_CONSTITUENT, greenland);
       DefaultNeuronLoad.editDefaultRelonToA(	(byte) 1, denmark, NID_POLITY, NID_COUNTRY, NID_ATON_AREA);

       long netherlands = Conversions.getSignedLong("7772743158500898009");
       long aruba = Conversions.getSignedLong("7770167779617312140");
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, aruba, NID_CONSTITUENT_OF, netherlands);
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, netherlands, NID_CONSTITUENT, aruba);
       DefaultNeuronLoad.editDefaultRelonToA(	(byte) 1, aruba, NID_POLITY, NID_COUNTRY, NID_ATON_AREA);
       
       long curacao = Conversions.getSignedLong("7770950867419684756");
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, curacao, NID_CONSTITUENT_OF, netherlands);
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, netherlands, NID_CONSTITUENT, curacao);
       DefaultNeuronLoad.editDefaultRelonToA(	(byte) 1, curacao, NID_POLITY, NID_COUNTRY, NID_ATON_AREA);
       
       long SintMaarten = Conversions.getSignedLong("7773604974634011125");
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 1, SintMaarten, NID_CONSTITUENT_OF, netherlands);
       DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 3, netherlands, NID_CONSTITUENT, SintMaarten);       
       DefaultNeuronLoad.editDefaultRelonToA(	(byte) 1, SintMaarten, NID_POLITY, NID_COUNTRY, NID_ATON_AREA);
       
       
       Long end_date=Conversions.getSignedLong("7773588826071954087"),abbreviation;
       
       //EUROPE

       // keyless neurons: coalitions that exist only on the map of locations
       Long eastern_bloc = DefaultNeuronLoad.preloadKeylessNeuron(ctx,"Eastern bloc", Consts.NID_INST, NID_COALITION, Consts.NID_ANNE);
       makeAka(ctx,eastern_bloc,"German Democratic Republic");
       
       abbreviation=Conversions.getSignedLong("7770043314931693691"); 
       DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 1, eastern_bloc, abbreviation, "DDR");
       
       Long western_bloc = DefaultNeuronLoad.preloadKeylessNeuron(ctx,"Western bloc", Consts.NID_INST,NID_COALITION,Consts.NID_ANNE);
       Long western_europe=Conversions.getSignedLong("7775302518886356389");
                
       
       makeAka(ctx,western_bloc,"Free Bloc");
       makeAka(ctx,western_bloc,"Capitalist Bloc");
       makeAka(ctx,western_bloc,"American Bloc");
       makeAka(ctx,western_bloc,"NATO Bloc");
       

	   Long eurasia = makeNewLocation(ctx,"Eurasia", earth_nid, NID_REGION,Consts.NID_POLITY);
	   
	   Long USSR	  = makeNewLocation(ctx,"Soviet Union",  eurasia, NID_COUNTRY, Consts.NID_POLITY);
	   DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, USSR, Consts.NID_FOUNDED_ON, "1922-12-30");
	   DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, USSR, end_date, "1991-12-26");
	   
	   /*
	    * West Germany, wired to the region Western Europe
	    */
	   Long westGermany = makeNewLocation(ctx,"West Germany", western_europe, NID_COUNTRY,Consts.NID_POLITY);
	   DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, westGermany, Consts.NID_FOUNDED_ON, "1949-05-23"); 
	   DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, westGermany, end_date, "1990-10-03"); 
	   
	   /*
	    * East Germany
	    */
	   Long eastGermany = makeNewLocation(ctx,"East Germany",western_europe, NID_COUNTRY,Consts.NID_POLITY);
	   DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, eastGermany, Consts.NID_FOUNDED_ON, "1949-10-07"); 
	   DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, eastGermany, end_date, "1990-10-03"); 
	   
	   Long EU = makeNewLocation(ctx,"European Union",earth_nid, Conversions.getSignedLong("7775622296138393784") , Consts.NID_POLITY);
	   DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, EU, Consts.NID_FOUNDED_ON, "1949-10-07"); 		 
	   DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, EU, end_date, "1990-10-03"); 	  
	   DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, EU, end_date, "1990-10-03"); 
	   DefaultNeuronLoad.loadDefaultRelonToString(ctx, (byte) 3, EU, Conversions.getSignedLong("777438148923039119") , "\uD83C\uDDEA\uD83C\uDDFA");  
	   									
		Long canada = Conversions.getSignedLong("7770657315499958065");

		Long Ontario = makeNewLocation(ctx,"Ontario",canada,NID_PROVINCE,Consts.NID_POLITY);
		DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, Ontario, pvs.joinedConfederation, "1867-07-01");
		
		Long Quebec = makeNewLocation(ctx,"Quebec",canada,NID_PROVINCE,Consts.NID_POLITY);
		DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, Quebec, pvs.joinedConfederation, "1867-07-01");
		
		Long NovaScotia = makeNewLocation(ctx,"Nova Scotia",canada,NID_PROVINCE,Consts.NID_POLITY);
		DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, NovaScotia, pvs.joinedConfederation, "1867-07-01");
		
		Long NewBrunswick = makeNewLocation(ctx,"New Brunswick",canada,NID_PROVINCE,Consts.NID_POLITY);
		DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, NewBrunswick, pvs.joinedConfederation, "1867-07-01");

		Long Manitoba = makeNewLocation(ctx,"Manitoba",canada,NID_PROVINCE,Consts.NID_POLITY);
		DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, Manitoba, pvs.joinedConfederation, "1870-07-15");
		
		Long BritishColumbia = makeNewLocation(ctx,"British Columbia",canada,NID_PROVINCE,Consts.NID_POLITY);
		DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, BritishColumbia, pvs.joinedConfederation, "1871-07-20");

		Long PrinceEdwardIsland = makeNewLocation(ctx,"Prince Edward Island",canada,NID_PROVINCE,Consts.NID_POLITY);
		DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, PrinceEdwardIsland, pvs.joinedConfederation, "1873-07-01");

		Long Saskatchewan = makeNewLocation(ctx,"Saskatchewan",canada,NID_PROVINCE,Consts.NID_POLITY);
		DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, Saskatchewan, pvs.joinedConfederation, "1905-09-01");
		
		Long Alberta = makeNewLocation(ctx,"Alberta",canada,NID_PROVINCE,Consts.NID_POLITY);
		DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, Alberta, pvs.joinedConfederation, "1905-09-01");
		
		Long NewfoundlandandLabrador = makeNewLocation(ctx,"Newfoundland and Labrador",canada,NID_PROVINCE,Consts.NID_POLITY);
		DefaultNeuronLoad.loadDefaultRelonToDate(ctx, (byte) 3, NewfoundlandandLabrador, pvs.joinedConfederation, "1949-03-31");
		
		
		Long china = Conversions.getSignedLong("7770795477146129278");
		
		Long sweden = Conversions.getSignedLong("7773807483700651438");
		
		Long england = Conversions.getSignedLong("777443224486652655");
		
		Long beijing = DefaultNeuronLoad.preloadNeuron(ctx,"Beijing",Conversions.getSignedLong("7775512716184833249"),Consts.NID_INST,Consts.NID_LOCATION,"f80b735ff60587c54ecdd7793d8f4711528e6c76e2eaa713ec716dbc8f56891e");
		wireNewLocation(ctx, beijing, china /*parent*/, NID_CAPITAL);
		
		Long stockholm = DefaultNeuronLoad.preloadNeuron(ctx,"Stockholm",Conversions.getSignedLong("7775523173254241016"),Consts.NID_INST,Consts.NID_LOCATION,"146e67c0202ec8502a4e42fc97414af64db70a905c49f8db48c0830dec405a58");
		wireNewLocation(ctx, stockholm, sweden /*parent*/, NID_CAPITAL);
		
		Long london = DefaultNeuronLoad.preloadNeuron(ctx,"London",Conversions.getSignedLong("7775536020421992808"),Consts.NID_INST,Consts.NID_LOCATION,"72786d1f634981f3d9a3b7c2cd544c5888ec6145d0e44642dd44c5591f8bfb73");
        wireNewLocation(ctx, london, england /*parent*/, NID_CAPITAL);
   
        
        /*
         * Empires. "Duration" is the number of years that the thing was in power.
         * The last argument is the title of its Wikipedia article.
         */
        makeNewEmpire(ctx, "Abbasid Caliphate", "750", "1258",508, "Abbasid_Caliphate");
       
        makeNewEmpire(ctx, "Aceh Sultanate", "1496", "1903",407, "Aceh_Sultanate" );

    	makeNewEmpire(ctx, "Achaemenid Empire", "550 BC", "330 BC",220, "Achaemenid_Empire");
		makeNewEmpire(ctx, "Afsharid Dynasty", "1736", "1796",60, "Afsharid_dynasty");
		makeNewEmpire(ctx, "Aghlabid Emirate", "800", "909", 109, "Aghlabids");
		
		makeNewEmpire(ctx, "Ahom Dynasty", "1228", "1826", 598, "Ahom_dynasty");

		makeNewEmpire(ctx, "Ajuran Sultanate", "1312", "1786", 474,	"Ajuran_Sultanate");
		makeNewEmpire(ctx, "Akkadian Empire", "2334 BC", "2154 BC", 180, "Akkadian_Empire");
		Long nse = makeNewEmpire(ctx, "Neo-Sumerian Empire", "2112 BC", "2004 BC", 108, "Third_Dynasty_of_Ur");
		makeAka(ctx,nse, "Third Dynasty of Ur");		
		
		makeNewEmpire(ctx, "Aksumite Empire", "150", "940", 790, "Kingdom_of_Aksum");
		makeNewEmpire(ctx,"Akwamu","1505","1867",362,"Akwamu");
		makeNewEmpire(ctx,"Alaouite dynasty","1631","",390,"%27Alawi_dynasty");

		makeNewEmpire(ctx,"Almohad Caliphate","1121","1269",148,"Almohad_Caliphate");
		makeNewEmpire(ctx,"Almoravid dynasty","1040","1147",107,"Almoravid_dynasty");
		makeNewEmpire(ctx, "Angevin Empire", "1154", "1242",  88, "Angevin_Empire");
		makeNewEmpire(ctx,"Aq Qoyunlu","1378","1503",125,"Aq_Qoyunlu");
		makeNewEmpire(ctx, "Armenian Empire", "190 BC", "428", 618, "Kingdom_of_Armenia_(antiquity)");

		makeNewEmpire(ctx,"Middle Assyrian Empire","1363 BC","911 BC",452,"Middle_Assyrian_Empire");
		makeNewEmpire(ctx, "Neo-Assyrian Empire", "911 BC", "609 BC", 302, "Assyrian_Empire");
		makeNewEmpire(ctx, "Ashanti Empire", "1670", "1896", 226, "Ashanti_Empire");
		makeNewEmpire(ctx, "Austrian Empire", "1804", "1867", 63, "Austrian_Empire");
		makeNewEmpire(ctx, "Austria-Hungary", "1867", "1918",51, "Austria-Hungary" );

		makeNewEmpire(ctx,"Ayyubid dynasty","1171","1260",89,"Ayyubid_dynasty");
		
		makeNewEmpire(ctx,"Aztec Empire","1428","1521",93,"Aztec_Empire");
				
		makeNewEmpire(ctx, "Aulikara Empire", "528", "550", 22, "Aulikara_Empire");
		
		makeNewEmpire(ctx, "Babylonian Empire", "1792 BC", "626 BC", 1166, "Babylonia");
		
		makeNewEmpire(ctx,"Neo-Babylonian Empire","626 BC","539 BC",87, "Neo-Babylonian_Empire");
		
		makeNewEmpire(ctx,"Baduspanid dynasty","665","1598",933,"Baduspanids");
		
		
		makeNewEmpire(ctx, "Balhae", "698", "926", 228, "Balhae");

		makeNewEmpire(ctx, "Banten Sultanate", "1526", "1813", 287, "Banten_Sultanate");  		
     	makeNewEmpire(ctx,"Sultanate of Banjar","1520","1905",385,"Sultanate_of_Banjar");
		
     	makeNewEmpire(ctx, "Bamana Empire", "1712", "1861", 149, "Bamana_Empire"); //Bambara Empire     
     	
     	makeNewEmpire(ctx, "Belgian colonial empire", "1901", "1962",61, "Belgian_colonial_empire" );
     	  				
		makeNewEmpire(ctx, "Bengal Sultanate", "1352", "1576", 224, "Bengal_Sultanate");
		
		makeNewEmpire(ctx, "Benin Empire", "1440", "1897", 457, "Benin_Empire");
		makeNewEmpire(ctx, "Bornu Empire", "1387", "1893", 506,  "Bornu Empire");
				
		makeNewEmpire(ctx, "Empire of Brazil" , "1822", "1889", 67, "Empire_of_Brazil");

		makeNewEmpire(ctx, "Britannic Empire", "286", "296", 10,  "Britannic_Empire");
		
		makeNewEmpire(ctx, "British Empire", "1603", "1997", 394, "British_Empire");
		
		makeNewEmpire(ctx, "British Raj" , "1858", "1947", 89, "British_Raj");

		makeNewEmpire(ctx, "Bruneian Empire", "1368", "1888", 520, "Bruneian_Empire");  
			
		makeNewEmpire(ctx, "Bukhara Empire", "1506", "1785",279, "Bukhara_Empire");
		
		makeNewEmpire(ctx,"First Bulgarian Empire", "680", "1018", 338, "First_Bulgarian_Empire");				
		makeNewEmpire(ctx,"Second Bulgarian Empire", "1185", "1422", 237, "Second_Bulgarian_Empire");
		
		makeNewEmpire(ctx, "Burgundian State",  "1364",  "1477", 113, "Burgundian_State");
		makeNewEmpire(ctx,"Buyid dynasty", "934", "1055", 121, "Buyid_dynasty");
		
		makeNewEmpire(ctx,"Caliphate of C\u00f3rdoba","756","1031",275,"Caliphate_of_C\u00f3rdoba");				
		makeNewEmpire(ctx,"Cao Wei","220","265",45,"Cao_Wei");
				
		makeNewEmpire(ctx, "Carthaginian Empire", "814 BC", "146 BC", 668, "Carthaginian_Empire");
		makeNewEmpire(ctx,"Cebu Rajahnate", "1279", "1565",286, "Cebu_Rajahnate");
		makeNewEmpire(ctx, "Central African Empire", "1976", "1979", 3,"Central_African_Empire");
		makeNewEmpire(ctx, "Chagatai Khanate","1225","1687", 462,"Chagatai_Khanate");		
		makeNewEmpire(ctx, "Chalukya dynasty","543","753", 210, "Chalukya_dynasty");
		
		makeNewEmpire(ctx,"Chauhan dynasty", "800","1200",400, "Chauhan_dynasty");
		
		makeNewEmpire(ctx,"Chav\u00edn Empire", "900 BC", "200 BC", 700, "Chav\u00edn_Empire");
		
		makeNewEmpire(ctx,"Chenla", "550","802",252,"Chenla");
	
		makeNewEmpire(ctx,"Chera dynasty","400 BC","1729",2129,"Chera_dynasty");
		makeNewEmpire(ctx,"Chola empire","400 BC","1279",1678,"Chola_empire");

		makeNewEmpire(ctx, "Comanche Empire" , "1750", "1850", 100, "Comanche_Empire");
		
		makeNewEmpire(ctx,"Commonwealth of England","1649","1660", 11, "Commonwealth_of_England");
		
		makeNewEmpire(ctx, "Congo Free State", "1885", "1908",23, "Congo_Free_State");

		makeNewEmpire(ctx, "Crimean Khanate","1441","1783",342,"Crimean_Khanate");
		makeNewEmpire(ctx,"Dacian Empire", "168 BC", "106", 274, "Dacian_Empire");
		
		makeNewEmpire(ctx, "Danish colonial empire", "1536", "1953",417, "Danish_colonial_empire");
		makeNewEmpire(ctx,"Delhi Sultanate","1206","1527",321,"Delhi_Sultanate");
		makeNewEmpire(ctx,"Demak Sultanate","1475","1568",93,"Demak_Sultanate");

		makeNewEmpire(ctx, "Durrani Empire","1747","1823",76,"Durrani_Empire");
		makeNewEmpire(ctx, "Dutch Empire" ,"1568" , "1975", 407, "Dutch_Empire"); 
		makeNewEmpire(ctx, "Eastern Chalukya Empire","624","1189",565,"Eastern_Chalukya_Empire");
		
		makeNewEmpire(ctx,"Egyptian Empire", "1550 BC", "1077 BC",473, "Egyptian_Empire");
		
		makeNewEmpire(ctx, "Elamite Empire", "1210 BC", "1100 BC", 110,"Elamite_Empire");
	
		makeNewEmpire(ctx, "Exarchate of Africa","585","698",113,"Exarchate_of_Africa");
		
		makeNewEmpire(ctx, "Abyssinia", "1137", "1974",837,"Abyssinia");
		makeNewEmpire(ctx, "Fatimid Caliphate", "909", "1171", 262, "Fatimid Caliphate");
		
		makeNewEmpire(ctx,"First French Empire" , "1804", "1815", 11, "First_French_Empire");
		makeNewEmpire(ctx, "Second French Empire", "1852", "1870", 18, "Second_French_Empire");
		
		makeNewEmpire(ctx, "French colonial empire", "1534" , "1980",446, "French_colonial_empire");
		
		makeNewEmpire(ctx,"Frankish Empire", "800", "843",43,"Frankish_Empire");
		makeNewEmpire(ctx, "Funan","50","550", 500, "Funan");
		makeNewEmpire(ctx, "Gallic Empire", "260", "274",14, "Gallic_Empire");
		makeNewEmpire(ctx,"Gaza Empire", "1824", "1895",71, "Gaza_Empire");
		
		makeNewEmpire(ctx,"Republic of Genoa","1096","1797",701,"Republic_of_Genoa");
		makeNewEmpire(ctx,"German Empire", "1871", "1918", 47, "German_Empire");
		makeNewEmpire(ctx, "Ghana Empire", "300", "1240",940, "Ghana_Empire");
		


		makeNewEmpire(ctx,"Ghaznavid dynasty","963","1187",224,"Ghaznavid_dynasty");
	
		makeNewEmpire(ctx,"Ghurid dynasty","1148","1215", 67, "Ghurid_dynasty");
		
		makeNewEmpire(ctx, "Goguryeo","37 BC","668",705,"Goguryeo");
		
		makeNewEmpire(ctx, "Goryeo","918","1392",474,"Goryeo");
		
		makeNewEmpire(ctx, "Gorkha Empire", "1600", "1850", 250, "Gorkha_Empire");
		
		makeNewEmpire(ctx,"G\u00f6kt\u00fcrk Khaganate", "551", "744", 193, "G\u00f6kt\u00fcrk_Khaganate");
		
		makeNewEmpire(ctx, "Golden Horde" , "1240", "1502", 262, "Golden Horde");

		makeNewEmpire(ctx,"Sultanate of Gowa", "1300", "1945", 645, "Sultanate_of_Gowa");
		
		makeNewEmpire (ctx, "Empire of Great Fulo", "1514", "1776", 262, "Empire_of_Great_Fulo");
		
		makeNewEmpire(ctx, "Great Moravian Empire", "833", "1258",67, "Great_Moravian_Empire");

		
		makeNewEmpire(ctx, "Gurjara-Pratihara dynasty", "600", "1258", 536, "Gurjara-Pratihara_dynasty");

		makeNewEmpire(ctx, "Gupta Empire", "320", "550", 230, "Gupta_Empire");

		makeNewEmpire(ctx,"Hafsid Kingdom", "1228", "1574", 346, "Hafsid_Kingdom");
		
		makeNewEmpire(ctx, "Han dynasty", "206 BC", "220", 426, "Han_dynasty");
		
		
		makeNewEmpire(ctx, "Hanseatic League",  "1356", "1648", 292, "Hanseatic_League");
		makeNewEmpire(ctx,"Empire of Harsha","606","647",41,"Empire_of_Harsha");
		makeNewEmpire(ctx,"Hephthalite Empire","420","567",147,"Hephthalite_Empire");
		
		makeNewEmpire(ctx, "Hittite Empire", "1460 BC", "1180 BC", 280, "Hittite_Empire");

		makeNewEmpire(ctx, "Holy Roman Empire","962","1806",844,"Holy_Roman_Empire");
	
		makeNewEmpire(ctx, "Hotak dynasty", "1709", "1738", 29, "Hotak_dynasty");
				
		makeNewEmpire(ctx,"Hoysala Empire","1026","1343",317,"Hoysala_Empire");
		makeNewEmpire(ctx,"Hunnic Empire","370","469",99,"Hunnic_Empire");
		makeNewEmpire(ctx, "Husainid dynasty","1705","1957",252,"Husainid_dynasty");
		
		makeNewEmpire(ctx, "Idrisid dynasty","788","974",186,"Idrisid_dynasty");
		
		makeNewEmpire(ctx, "Ilkhanate","1256","1335",79,"Ilkhanate");
		
		makeNewEmpire(ctx,"Kingdom of Israel","1047 BC","930 BC",117, "Kingdom_of_Israel");
		makeNewEmpire(ctx, "Kingdom of Judah", "1050 BC", "586 BC", 464, "Kingdom_of_Judah");
		
		Long ica_e=makeNewEmpire(ctx,"Inca Empire","1438","1533",95, "Inca_Empire");
		makeAka(ctx,ica_e, "Tawantinsuyo");
				
		makeNewEmpire(ctx, "Italian Empire", "1882", "1947",  65, "Italian_Empire");
		makeNewEmpire(ctx,"Empire of Japan", "1868", "1947", 79, "Empire_of_Japan");

		
		makeNewEmpire(ctx, "Jin dynasty I","266", "420",  154, "Jin_dynasty_I");
		
		
		makeNewEmpire(ctx, "Jin dynasty II","1115", "1234", 119, "Jin_dynasty_II");
		
		makeNewEmpire(ctx,"Johor Empire","1528","1855",327,"Johor_Empire");
		
		makeNewEmpire(ctx,"Jolof Empire", "1350", "1549",199, "Jolof_Empire");
		makeNewEmpire(ctx, "Joseon","750","1392",505,"Joseon");
		
		makeNewEmpire(ctx,"Kaabu Empire","1537","1867" ,330, "Kaabu_Empire");
		makeNewEmpire(ctx,"Kachari kingdom","835","1832",997,"Kachari_kingdom");
		
		makeNewEmpire(ctx,"Kanem Empire","700","1387",687,"Kanem_Empire");
		makeNewEmpire(ctx, "Kalmar Union", "1397", "1523", 126, "Kalmar_Union");
		
		makeNewEmpire(ctx,"Kadamba dynasty","345","540",195,"Kadamba_dynasty");
		makeNewEmpire(ctx,"Kanva dynasty","75 BC","30 BC",45,"Kanva_dynasty");
		makeNewEmpire(ctx,"Kara-Khanid Khanate","840","1212",372,"Kara-Khanid_Khanate");
		makeNewEmpire(ctx,"Kazakh Khanate","1465","1847",382,"Kazakh_Khanate");
		makeNewEmpire(ctx,"Khazar Khaganate", "700", "1000", 300,"Khazar_Khaganate");
		
		makeNewEmpire(ctx, "Khmer Empire","802","1431",629,"Khmer_Empire");
		makeNewEmpire(ctx,"Khilji dynasty","1290","1320",30,"Khilji_dynasty");
	
		makeNewEmpire(ctx,"Khwarazmian dynasty","1077","1221", 144, "Khwarazmian_dynasty");

		makeNewEmpire(ctx, "Kievan Rus'", "862", "1240", 378, "Kievan_Rus'");
		
		makeNewEmpire(ctx,"Konbaung dynasty","1752","1885",133,"Konbaung_dynasty");
		makeNewEmpire(ctx,"Kong Empire","1710", "1898",188,"Kong_Empire" );
		makeNewEmpire(ctx, "Korean Empire", "1897","1910", 13, "Korean_Empire");
		makeNewEmpire(ctx, "Kushan Empire", "30", "345",  315,"Kushan_Empire");
		
		makeNewEmpire(ctx, "Kingdom of Kush", "1070 BC", "550",1620 ,"Kingdom_of_Kush");
		
		makeNewEmpire(ctx, "Lakota people", "1700", "1877", 177, "Lakota_people");
	
		makeNewEmpire(ctx, "Latin Empire", "1204", "1261",  57, "Latin_Empire");
		
		makeNewEmpire(ctx, "Later L\u00ea dynasty", "1428","1789",361,"Later_L\u00ea_dynasty");
		
		makeNewEmpire(ctx,"Liao dynasty","915","1125",210,"Liao_dynasty");
		
		
		makeNewEmpire(ctx,"Lodi Sultanate","1451","1526",75, "Lodi_Sultanate");

		makeNewEmpire(ctx, "Macedonian Empire", "334 BC", "323 BC", 11,"Macedonian_Empire");
		
		makeNewEmpire(ctx, "Madurai Nayak dynasty","1529","1736",207,"Madurai_Nayak_dynasty");
		
		
		makeNewEmpire(ctx, "Majapahit Empire","1293","1527",234,"Majapahit_Empire");
		
		makeNewEmpire (ctx, "Mali Empire", "1235", "1610", 375, "Mali_Empire");		
		
		makeNewEmpire(ctx, "Malacca Empire", "1400", "1511", 111, "Malacca_Empire");
				
		Long mmsult = makeNewEmpire(ctx, "Mamluk Sultanate", "1250", "1517", 267,"Mamluk_Sultanate");
		makeAka(ctx,mmsult, "Mamluk Egypt");
		makeAka(ctx,mmsult, "Mamluk Empire");
		
		
		makeNewEmpire(ctx,"Manchukuo","1934","1945",9,"Manchukuo");
		
		Long mempire = makeNewEmpire(ctx,"Maratha Empire","1674","1818",144,"Maratha_Empire");
		makeMotto(ctx,mempire, "Har Har Mahadev", Conversions.getSignedLong("7779003649801019943") , "\u0939\u0930 \u0939\u0930 \u092e\u0939\u093e\u0926\u0947\u0935");		
		
		makeNewEmpire(ctx,"Marinid Sultanate","750","1258",508,"Marinid_Sultanate", "Marinid dynasty");
		makeNewEmpire(ctx,"Massina Empire","1818","1862",44,"Massina_Empire", "Caliphate of Hamdullahi");
				
		
		/*
		 * Islands of Indonesia; Java is linked to the Mataram Sultanate below
		 */
		Long indonesia = Conversions.getSignedLong("777198186943660507");
		Long java1,msult;
		java1 = makeNewLocation(ctx,"Java", indonesia, ECS.ec_is, island_nid);
		makeNewLocation(ctx,"Komodo", indonesia, ECS.ec_is, island_nid);
		makeNewLocation(ctx,"Sulawesi", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Lombok", indonesia, ECS.ec_is, island_nid);
		
		makeNewLocation(ctx,"Sumatra", indonesia, ECS.ec_is, island_nid);
		makeNewLocation(ctx,"Bali", indonesia, ECS.ec_is, island_nid);
		makeNewLocation(ctx,"New Guinea", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Borneo", indonesia, ECS.ec_is, island_nid);
		makeNewLocation(ctx,"Sumbawa", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Flores", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Sumba", indonesia, ECS.ec_is, island_nid);
		makeNewLocation(ctx,"Moluccas", indonesia, ECS.ec_is, island_nid);
		makeNewLocation(ctx,"West Timor", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Halmahera", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Seram", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Yos Sudarso", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Bangka", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Buru", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Nias", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Belitung", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Madura", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Buton", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Siberut", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Wetar", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Waigeo", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Yamdena", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Taliabu", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Muna", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Obi", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Peleng", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Yapen", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Morotai", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Trangan", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Alor", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Laut", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Misool", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Biak", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Bacan", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Bintan", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Simeulue", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Kobroor", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Natuna Besar", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Salawati", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Wokam", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Rantau", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Rupat", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Mangole", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Lembata", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Rote", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Padang", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Bengkalis", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Rangsang", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Pagai Selatan", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Lingga", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Kabaena", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Karakelong", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Ambon", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Singkep", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Pantar", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Wowoni", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Komoran", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Selayar", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Supiori", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Samosir", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Pagai Utara", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Sipura", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Sanana", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Sangir", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Kai Besar", indonesia, ECS.ec_is, island_nid );
		makeNewLocation(ctx,"Adonara", indonesia, ECS.ec_is, island_nid );
		
		
		msult = makeNewEmpire(ctx, "Mataram Sultanate", "1586", "1755",	169, "Mataram_Sultanate");
		DefaultNeuronLoad.loadDefaultRelon(ctx, (byte) 8, msult, Consts.NID_ASSOC, java1);
		
		makeNewEmpire(ctx,"Mauretania","200 BC","44",244,"Mauretania");
		
		makeNewEmpire(ctx, "Tsardom of Russia", "1547", "1721", 174, "Tsardom of Russia");
		makeNewEmpire(ctx,"Russian Empire","1721","1917",196,"Russian Empire");
		
		makeNewEmpire(ctx,"Mauryan Empire","322 BC","184 BC",146,"Mauryan_Empire");
		
		makeNewEmpire(ctx,"Median Empire","678 BC","550 BC",118,"Median_Empire");
		
		makeNewEmpire(ctx, "Mlechchha dynasty","650","900",250,"Mlechchha_dynasty");
	
	makeNewEmpire(ctx,"First Mexican Empire","1821","1823",2,"First_Mexican_Empire");
		makeNewEmpire(ctx,"Second Mexican Empire","1863","1867",4,"Second_Mexican_Empire");
		
		makeNewEmpire(ctx, "Ming dynasty","1368","1644", 276,"Ming_dynasty");
		
		makeNewEmpire(ctx,"Kingdom of Mitanni","1600 BC","1260 BC",340,"Kingdom_of_Mitanni");
		
		makeNewEmpire(ctx, "Mongol Empire","1206","1368",162,"Mongol_Empire");
			
		makeNewEmpire(ctx,"Mughal Empire","1526","1857",331,"Mughal_Empire");
		
		
		makeNewEmpire(ctx, "Nanda Empire","345 BC","322 BC",23,"Nanda_Empire");		

		
		makeNewEmpire(ctx,"Nguy\u1ec5n dynasty","1802","1945",143,"Nguy\u1ec5n_dynasty");
		
		makeNewEmpire(ctx,"North Sea Empire","1013", "1042", 29, "North_Sea_Empire");		
		makeNewEmpire(ctx,"Empire of Nicaea", "1204", "1261", 57, "Empire_of_Nicaea");		
		makeNewEmpire(ctx, "Northern Yuan dynasty", "1368", "1635", 267,"Northern_Yuan_dynasty");
		
		makeNewEmpire(ctx, "Numidia", "202 BC", "25 BC", 177, "Numidia");
		
		
		makeNewEmpire(ctx,"Omani Empire","1696","1856",160,"Omani_Empire");
		
		
		makeNewEmpire(ctx, "Odrysian kingdom","480 BC","30 BC",450,"Odrysian_kingdom");
		
		makeNewEmpire(ctx,"Ottoman Empire", "1299", "1922", 623,	"Ottoman_Empire");
		
		makeNewEmpire(ctx, "Oyo Empire", "1300", "1896", 596, "Oyo_Empire");
		
		Long kop = makeNewEmpire(ctx, "Pagan Empire", "849", "1297", 448, "Pagan_Empire");
		makeAka(ctx,kop, "Kingdom of Pagan");
		
		makeNewEmpire(ctx, "Pahlavi dynasty", "1925", "1979", 53, "Pahlavi_dynasty");

		
		makeNewEmpire(ctx, "Pala Empire", "750", "1161", 411, "Pala_Empire");
		Long pala_d = makeNewEmpire(ctx,"Pala dynasty","900", "1100", 200, "Pala_dynasty");
	        makeAka(ctx,pala_d, "Kamarupa Kingdom");

		makeNewEmpire(ctx, "Palmyrene Empire","260","273",13,"Palmyrene_Empire");
		
		Long pandy = makeNewEmpire(ctx, "Pandyan dynasty","400 BC","1618",2018,"Pandyan_dynasty");
		makeAka(ctx,pandy, "P\u0101\u1e47\u1e6diya P\u0113raracu");
		
		makeNewEmpire(ctx, "Parthian Empire","247 BC","224 AD",471,"Parthian_Empire");

		
		Long plcmw= makeNewEmpire(ctx, "Polish-Lithuanian Commonwealth","1569","1795",226,"Polish-Lithuanian_Commonwealth");
		makeAka(ctx,plcmw,"Kingdom of Poland and the Grand Duchy of Lithuania");
		
		Long pe_e = makeNewEmpire(ctx, "Pontic Empire","281 BC","62",343,"Pontic_Empire");
		makeAka(ctx,pe_e,"Kingdom of Pontus");
		
		makeNewEmpire(ctx,"Portuguese Empire","1415","1999",584, "Portuguese_Empire");
		
		makeNewEmpire(ctx,"Kingdom of Prussia","1701","1918", 217,"Kingdom_of_Prussia");
		
		makeNewEmpire(ctx,"Ptolemaic Empire","305 BC","30 BC", 275, "Ptolemaic_Empire");
		
		makeNewEmpire(ctx, "Qajar dynasty", "1789", "1925", 136, "Qajar_dynasty");
		
		makeNewEmpire(ctx,"Qara Qoyunlu","1374","1468", 94, "Qara_Qoyunlu");
				
		makeNewEmpire(ctx, "Qin dynasty", "221 BC", "206 BC", 15, "Qin_dynasty");
		Long qing = makeNewEmpire(ctx,"Qing dynasty","1644","1912",268, "Qing_dynasty");
		 makeAka(ctx,qing,"Great Qing");
		 
		
		Long ramnad = makeNewEmpire (ctx, "Kingdom of Ramnad", "1601",  "1949", 348, "Ramnad_Sethupathis");
		makeAka(ctx,ramnad, "Ramnad Kingdom");		
		makeAka(ctx,ramnad, "Ramnad estate");
		
		
		
		makeNewEmpire(ctx,"Rashidun Caliphate","632","661",29,"Rashidun_Caliphate");
		
		
		makeNewEmpire(ctx, "Roman Empire","27","1453",1470,"Roman_Empire");
				
		Long ere = makeNewEmpire(ctx,"Eastern Roman Empire","395","1453",508,"Byzantine_Empire");
		makeAka(ctx,ere,"Byzantine Empire");
		
		
		makeNewEmpire(ctx,"Western Roman Empire","395","480", 85, "Western_Roman_Empire"); 
		
		makeNewEmpire(ctx,"Rouran Khaganate", "330", "555", 225, "Rouran_Khaganate");  		
		makeNewEmpire(ctx,"Rozwi Empire", "1660", "1866",206, "Rozwi_Empire");		
		makeNewEmpire(ctx,"Rustamid dynasty", "777", "909", 132, "Rustamid_dynasty");  
		makeNewEmpire(ctx, "Saadi dynasty", "1510", "1659", 149, "Saadi_Sultanate");  
		
		makeNewEmpire(ctx, "Safavid dynasty", "1501", "1736", 235, "Safavid_dynasty"); 	
		
		makeNewEmpire(ctx,"Empire of Zion", "1963", "", 0, "");
		
		makeNewEmpire(ctx, "Saffarid dynasty", "861", "1002", 141, "Saffarid_dynasty");  		
    	makeNewEmpire(ctx,"Sassanid dynasty","224","651",427,"Sasanian_dynasty");
		makeNewEmpire(ctx,"Samanid Empire","819","999",180,"Samanid_Empire");

		
		makeNewEmpire(ctx, "Saudeleur dynasty","1100","1628",528,"Saudeleur_dynasty");
		makeNewEmpire(ctx, "Duchy of Savoy","1416","1847",431,"Duchy_of_Savoy");
		
		Long kots = makeNewEmpire(ctx,"Seleucid Empire","312 BC","63 BC", 249, "Seleucid_Empire");
		makeAka(ctx,kots, "Kingdom of the Seleucids");
		
		makeNewEmpire(ctx,"Seljuk Empire","1037","1194", 157, "Seljuk_Empire");				
		makeNewEmpire(ctx,"Serbian Empire", "1346", "1371", 25, "Serbian_Empire");
	
		makeNewEmpire(ctx, "Shang dynasty", "1600 BC", "1046 BC",  554, "Shang_dynasty");
		
		makeNewEmpire(ctx,"Sultanate of Siak Sri Indrapura","1722","1949",227,"Sultanate_of_Siak_Sri_Indrapura");
		
		makeNewEmpire(ctx,"Sikh Empire","1799","1849",50,"Sikh_Empire");
	
		makeNewEmpire(ctx, "Singhasari", "1222", "1292", 70 , "Singhasari");
		
		makeNewEmpire(ctx, "Sokoto Caliphate", "1804", "1903", 99, "Sokoto_Caliphate");
				
		makeNewEmpire(ctx, "Song dynasty", "960","1279", 319, "Song_dynasty");
		Long songh = makeNewEmpire(ctx,"Songhai Empire","1430","1591",161, "Songhai_Empire");
		makeAka(ctx,songh,"Zaghai Empire");
		
		makeNewEmpire(ctx, "Spanish Empire", "1492", "1976", 484, "Spanish_Empire");
				
		makeNewEmpire(ctx, "Srivijaya Empire", "671", "1025", 354, "Srivijaya");

		makeNewEmpire(ctx, "Sui dynasty", "581","618",37,"Sui_dynasty");
		
		
		Long wdemp = makeNewEmpire(ctx,"Wadiyar dynasty","1399","",0,"Wadiyar_dynasty");
		makeAka(ctx,wdemp, "House of Wadiyar");
		makeAka(ctx,wdemp, "Kingdom of Mysore");
		
		makeNewEmpire(ctx,"Shunga Empire","187 BC","73 BC",116,"Shunga_Empire");
		
		makeNewEmpire(ctx,"Sultanate of Sulu","1457","1915",468,"Sultanate_of_Sulu");
		
		makeNewEmpire(ctx,"Sur Empire","1538","1556",18,"Sur_Empire");
		
		makeNewEmpire(ctx,"Swedish Empire","1611","1721",111,"Swedish_Empire");
		
		makeNewEmpire(ctx,"Tahirid dynasty","821","873",52,"Tahirid_dynasty");				
		makeNewEmpire(ctx, "Tang dynasty", "618", "907",   289, "Tang_dynasty");
	
		makeNewEmpire(ctx,"Thanjavur Nayak kingdom","1532","1673",149,"Thanjavur_Nayak_kingdom");
			
		makeNewEmpire(ctx,"T\u00e2y_S\u01a1n_dynasty","1778","1802",24,"T\u00e2y S\u01a1n dynasty");
		
		makeNewEmpire(ctx,"Sultanate of Ternate","1257","1914",567,"Sultanate_of_Ternate");
		
		makeNewEmpire(ctx,"Empire of Thessalonica", "1224","1246", 22, "Empire_of_Thessalonica");
		
		makeNewEmpire(ctx,"Nazi Germany", "1933","1945",12, "Nazi_Germany");
			
		makeNewEmpire(ctx,"Tibetan Empire", "618","848",30, "Tibetan_Empire");
		makeNewEmpire(ctx, "Tondo dynasty","900","1589",689, "Tondo_dynasty");
		makeNewEmpire(ctx,"Sultanate of Tidore","1450","1967",517,"Sultanate_of_Tidore");
		makeNewEmpire(ctx, "Timurid Empire","1370","1507",137,"Timurid_Empire");
		makeNewEmpire(ctx, "Empire of Trebizond", "1204","1461", 457, "Empire_of_Trebizond");
		makeNewEmpire(ctx, "Toltec Empire", "674", "1122", 448,"Toltec_Empire");
		makeNewEmpire(ctx, "Toungoo dynasty", "1510", "1752",242,"Toungoo_dynasty");
		makeNewEmpire(ctx, "Toucouleur Empire","1852","1893",41,"Toucouleur_Empire");
		
		makeNewEmpire(ctx,"Tu'i Tonga Empire","950","1865",915,"Tu\u02bbi_Tonga_Empire");
		
		makeNewEmpire(ctx,"Turgesh Khaganate","699","766",67, "T\u00fcrgesh");
		
		makeNewEmpire(ctx, "Umayyad Caliphate","661","750",89,"Umayyad_Caliphate");
		
		
		makeNewEmpire(ctx,"Uyunid Emirate", "1076","1238", 152, "Uyunid_Emirate");
		
		makeNewEmpire(ctx, "Uyghur Khaganate","744","840",96,"Uyghur_Khaganate");
		makeNewEmpire(ctx, "Uzbek Khanate","1428","1471",43,"Uzbek_Khanate");
		
		
		Long kvaa = makeNewEmpire(ctx,"Vandal Kingdom","435","534",99,"Vandal Kingdom");
		makeAka(ctx,kvaa,"Kingdom of the Vandals and Alans");
		
		makeNewEmpire(ctx, "Varman dynasty","350","655",355,"Varman_dynasty");
		makeNewEmpire(ctx,"Vijayanagara Empire","1336","1646",310,"Vijayanagara_Empire");
		makeNewEmpire(ctx,"Republic of Venice","697","1797", 1100,"Republic_of_Venice");
		
		makeNewEmpire(ctx,"Wassoulou Empire","1878","1898",20,"Wassoulou_Empire");
		
		makeNewEmpire(ctx,"Wattasid dynasty","1472","1554",72,"Wattasid_dynasty");
		
		makeNewEmpire(ctx,"Western Chalukya Empire","975","1184",209,"Western_Chalukya_Empire");
	
		makeNewEmpire(ctx,"Xia dynasty", "2070 BC", "1600 BC", 470, "Xia_dynasty");
		
		Long gxia = makeNewEmpire(ctx,"Western Xia dynasty","1038","1227",191,"Western Xia dynasty");
		makeAka(ctx,gxia, "Great Xia");
		
		makeNewEmpire(ctx,"Xin dynasty","9","23",13,"Xin_dynasty");
		
		Long greatY = makeNewEmpire(ctx, "Yuan dynasty","1271","1368",93,"Yuan dynasty");
		makeAka(ctx,greatY, "Great Yuan");
		
		Long gdoi = makeNewEmpire(ctx, "Zand dynasty","1751","1794",54,"Zand dynasty");		
		makeAka(ctx, gdoi, "Guarded Domains of Iran");
		
		
		makeNewEmpire(ctx,"Zhou dynasty","1046 BC","256 BC",790, "Zhou_dynasty");
		
		makeNewEmpire(ctx,"Zirid dynasty","972","1148",176,"Zirid_dynasty");
		
		Long kzulu = makeNewEmpire(ctx, "Zulu Kingdom","1816","1897",81,"Zulu_Kingdom");
		
		makeAka(ctx,kzulu, "KwaZulu");
		
	}

	
}
