-- H2 tables of the sample reports and beans; columns as the code names them. Schema only.

-- TSOData (REFDB): insert, collect and retrieve; DOCX003, DOCX004, DOCX008.
create table if not exists tso (
	mktid varchar(20),
	share varchar(20),
	unit integer,
	price integer,
	effdate date,
	efftime time,
	edittime timestamp,
	sharename varchar(100),
	accountno varchar(20)
);

-- QRRX001/002/003 (CTDB): cards and their document types.
create table if not exists mapim (
	cardid varchar(20),
	doctype varchar(10)
);
create table if not exists tdim (
	doctype varchar(10),
	doctname varchar(100)
);

-- SMMR034 (SBAV): the company name.
create table if not exists vtcomp (
	v_ecompname varchar(100)
);

-- KYFR045Data (CTDB): collect reads every column of mktd, in Thai and English.
create table if not exists mktd (
	custcode varchar(20),
	occupationtname varchar(100),
	occupationename varchar(100),
	politicaltname varchar(100),
	politicalename varchar(100),
	salary decimal(18,2),
	sppoliticaltname varchar(100),
	sppoliticalename varchar(100),
	spsalary decimal(18,2),
	spoccupationtname varchar(100),
	spoccupationename varchar(100),
	launderflag varchar(1),
	launderyear varchar(4),
	laundermemo varchar(200),
	personbenefitflag varchar(1),
	personctrlflag varchar(1),
	personauthflag varchar(1),
	branch varchar(10),
	branchtname varchar(100),
	branchename varchar(100),
	mktid varchar(20),
	mkttname varchar(100),
	mktename varchar(100),
	ctelno varchar(30),
	lfullname varchar(200),
	efullname varchar(200),
	comptname varchar(100),
	compename varchar(100),
	position varchar(100),
	spcomptname varchar(100),
	spcompename varchar(100),
	spposition varchar(100),
	birthcountry varchar(50),
	investsource varchar(100),
	addr1 varchar(200),
	addr2 varchar(200),
	addr3 varchar(200),
	zipcode varchar(10),
	telno1 varchar(30),
	sptelno1 varchar(30),
	sptname varchar(100),
	spename varchar(100),
	sptsurname varchar(100),
	spesurname varchar(100),
	investtype varchar(10),
	investexpflag varchar(1),
	investexpyear varchar(4),
	nextreviewdate date
);

-- KYFR045Data.retrieveCustacct/Brk: a card's accounts and their brokers.
create table if not exists tcustbrk (
	cardid varchar(20),
	custacct varchar(10),
	brokerno varchar(10)
);
create table if not exists tbroker (
	brokerno varchar(10),
	broker varchar(100)
);

-- KYFR045Data.retrieveAuthen/Ben/Ctrl: persons of a card, persontype A, B or C.
create table if not exists tcustpsn (
	cardid varchar(20),
	psncardid varchar(20),
	persontype varchar(1),
	tname varchar(100),
	tsurname varchar(100),
	ename varchar(100),
	esurname varchar(100),
	relation varchar(50),
	investsource varchar(100)
);

-- KYFR045Data.CreateHLOCKTEMP: compared with effdate as yyyyMMdd text and enddate as a date.
create table if not exists hlock (
	effdate varchar(8),
	enddate date
);
