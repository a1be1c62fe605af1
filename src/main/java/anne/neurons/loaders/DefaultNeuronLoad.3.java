package anne.neurons.loaders;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.Passervars;

import org.jooq.DSLContext;

public class DefaultNeuronLoad {
	
	public static Long addHistoricPerson(DSLContext ctx, String name, String name_long, String bday, String dday, Long family) {
		Long person = preloadPerson(ctx, name_long, name, Consts.NID_PERSON, "");
		if(bday != null && bday.length() > 0) {
			loadDefaultRelonToBirthDay(ctx, person, bday);
		}
		if(dday != null && dday.length() > 0) {
			loadDefaultRelonToDate(ctx, (byte) 1, person, Consts.NID_DEATHDAY, dday);
		}
		if(family != null) {
			makeMemberOfClass(ctx, family, person);
		}
		return person;
	}

	public static void makeMemberOfClass(DSLContext ctx, Long group, Long person_nid) {
		//This makes both sides of it.
		loadDefaultRelon(ctx, (byte) 3, group, Consts.NID_MEMBER, person_nid); // child
		loadDefaultRelon(ctx, (byte) 1, person_nid, Consts.NID_MEMBER_OF, group); // parent
	}

	public static Long makeMemberOfClass(DSLContext ctx, Long group, String person_name, String person_longname) {
		//This makes both sides of it.
		Long person_nid = preloadPerson(ctx, person_longname, person_name, Consts.NID_PERSON, "");
		loadDefaultRelon(ctx, (byte) 3, group, Consts.NID_MEMBER, person_nid); // child
		loadDefaultRelon(ctx, (byte) 1, person_nid, Consts.NID_MEMBER_OF, group); // parent
		return person_nid;
	}
	
	public static void loadGL4T_1993(Passervars pvs, DSLContext ctx) {
		// The class of Global Leaders for Tomorrow 1993
		Long year = Conversions.getSignedLong("7774796274147265857");
		Long yr1993 = numberPreload(ctx, 1993);
		Long LFT_class_of_1993 = makeKeylessInst(ctx, pvs.YGL, "WEF Global Leaders for Tomorrow 1993", yr1993, year);

		Long member;
		makeMemberOfClass(ctx, LFT_class_of_1993, "Esko Tapani Aho", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Leyla Alaton", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Stephen H. Alexander", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "George L. Van Amson", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Efstratios G. Arapoglou", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Pedro Aspe Armella", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Martine Aubry", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Antoine A. Auquier", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "José María Aznar", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Adnan A. Al Bahar", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Zoë Baird", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Niraj Bajaj", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Jill E. Barad", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Stephen D. Barber", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "José Manuel Barroso", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Gustavo Beliz", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Daryl Bernstein", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Chandrakant Birla", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Louise T. Blouin MacBain", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Peter A. Bod", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Vincent Bolloré", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Carlos A. Bolona", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Bono", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Anna Booth", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Leonard Bosack", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Youssef Boutros-Ghali", "");

		member = makeMemberOfClass(ctx, LFT_class_of_1993, "Edgar Bronfman Jr", "Edgar Miles Bronfman Jr");
		loadDefaultRelonToBirthDay(ctx, member, "1955-05-16");
		setTribal(ctx, member, pvs.jewish);

		makeMemberOfClass(ctx, LFT_class_of_1993, "Gordon Brown", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Hasan Hasip Buldanlioglu", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Santiago Calatrava", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Dick Cashin", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Raymond K. F. Ch'ien", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Chang Dae-Whan", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Anatoly B. Chubais", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Jim Cooper", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "René Cortázar", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Howard Davies", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Mick L. Davis", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Michael S. Dell", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Paul Desmarais Jr", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Whaimutu K. Dewes", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Filip Dimitrov", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Vladimir Dlouhy", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Ernst-Adrian von Doernberg", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Lubomir Dolgos", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Reto Donatsch", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Maitreya V. Doshi", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Klaus Eierhoff", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Pietro Ferrero", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Fouad Filali", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Lourdes Flores Nano", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Jean-Marc Forneri", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Kazunori Fujita", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Elaine Garzarelli", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "William H. Gates", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Pete Geren", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Paul Gilding", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Robert M. Godsell", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Reinhard Goehner", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Sanjiv Goenka", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Steven D. Goldestein", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Suyanto Gondokusumo", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Trip Hawkins", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Edmundo Hermosilla", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Peter Hintze", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Ho Kwon-Ping", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Michele J. Hooper", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Ken Hsui", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Jon M. Huntsman", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Kuniko Inoguchi", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Gyorgy Jaksity", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Leif Johansson", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Philippe Kahn", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Cefi J. Kamhi", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Lawrence Katz", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Joseph P. Kennedy II", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Kim Seung Youn", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Atul Kirloskar", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Mustafa V. Koç", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Yuriko Koike", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Wendy Kopp", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Franz-Josef Kortüm", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Thorleif Krarup", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Wolfgang Kubicki", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "M. Ercan Kumcu", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Raymond P. Kwok", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Thomas Kwok", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Christian Lacroix", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Anne Lauvergeon", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Lee Hsien-Loong", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Sandra Lerner", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Antony Leung", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Sabine Leutheusser", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Robert Levine", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Richard T. Li", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Victor Li Tzar-Kuoi", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Lim Thian Kiat", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Ernst-Moritz Lipp", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Ricardo Lopez Murphy", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Fredrik Lundberg", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Lance Lundberg", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Yo-Yo Ma", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Patrick Maddams", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Robert Madge", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Beatrice Marre", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Arne Martensson", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Daniel Marx", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Scott G. McNealy", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Rigoberta Menchu Tum", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Eugenio A. Mendoza", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Angela Merkel", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Jean-Marie Messier", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Mohammed Bin Fahd", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Gary L. Moreau", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Plinio Musetti", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Adrian Nastase", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Boris Nemtsov", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Patrick Nicolet", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Claudia Nolte", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Archie J. Norman", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Kathleen O'Donovan", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Stan O'Neal", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Martin A. O'Neill", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Janice I. Obuchowski", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Patrick Odier", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Ben Okri", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Jorma Ollila", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Viktor Orban", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Corrado Passera", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Dennis R. Patrick", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Michael Portillo", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Cyril M. Ramaphosa", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Pedro J. Ramirez", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Klaus P. Regling", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Gary M. Reiner", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Eivind Reiten", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Einars Repse", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "James T. Riady", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Brian L. Roberts", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Jacques Rogozinski", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Jan Maria Rokita", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Johann Rupert", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Mona Sahlin", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Juan Manuel Santos", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Nicolas Sarkozy", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Uriel Savir", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Leonard S. Schleifer", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Jack C. Schoof", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Peter Sellars", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Ricardo F. Semler", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Jaime Serra Puche", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Sager S. Shaheen", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Alexander Shokhin", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Boris V. Sobolev", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Masayoshi Son", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Cesar Souza", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Sergei B. Stankevich", "Sergey Borisovich Stankevich");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Benjamin Steinbruch", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "George Stephanopoulos", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Sultan Ahmed Bin Sulayem", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Lawrence H. Summers", "Lawrence Henry Summers");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Gyorgy Suranyi", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Giovanni Tamburi", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Vincent Tan Chee-Yioun", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Yasuo Tanabe", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Henry Tang Ying-Yen", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Adolfo R. Taylhardat", "Adolfo Raúl Taylhardat");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Martin Taylor", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "David Roy Thomson", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "John L. Thornton", "John Lawson Thornton");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Frank Truemper", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Serif Coskun Ulusoy", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Bernard Valcourt", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "W. Ron Van Dell", "W. Ron Van Dell");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Guy Verhofstadt", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "G. Richard Wagoner", "George Richard Wagoner Jr.");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Jacob Wallenberg", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Paul S. Walsh", "Paul Steven Walsh");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Frank-Detlef Wende", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Per Westerberg", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Annette Winkler", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Stephen Wolfram", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Allan Wong Chi-Yun", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Rosanna Wong Yick-Ming", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "George Yeo Yong-Boon", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Mikhail Yuriev", "");
		makeMemberOfClass(ctx, LFT_class_of_1993, "Naidansurengiin Zolzhargal", "");	
	}
}
