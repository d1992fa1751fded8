-- 代替品(stand-in): 餐厅 POS 的 SQL Server 数据库的表结构, 只含 mobserver 的 SQL、HQL 与映射用到的表、视图和列。
-- stubs.db.PosDriver 在库文件不存在时执行本文件, 建出空库(MODE=MSSQLServer)。数据由使用者用 H2 的工具装入。

-- SqlVersion 等用到的 SQL Server 系统视图与函数
CREATE ALIAS object_id FOR 'stubs.db.PosDriver.objectId';
CREATE VIEW sysobjects AS SELECT CAST(ORA_HASH(LOWER(TABLE_NAME), 2147483646) AS INT) AS id,
	CAST(TABLE_NAME AS VARCHAR_IGNORECASE(128)) AS name, CASE WHEN TABLE_TYPE = 'VIEW' THEN 'V' ELSE 'U' END AS xtype
	FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC';
CREATE VIEW syscolumns AS SELECT CAST(ORA_HASH(LOWER(TABLE_NAME), 2147483646) AS INT) AS id,
	CAST(COLUMN_NAME AS VARCHAR_IGNORECASE(128)) AS name, ORDINAL_POSITION AS colid
	FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'PUBLIC';
CREATE SCHEMA dbo;
CREATE VIEW dbo.sysobjects AS SELECT * FROM sysobjects;
-- 存储过程: 结账后把实收金额摊到各菜 (QueryUniqerResultImpl)
CREATE ALIAS Detail_Divide FOR 'stubs.db.PosDriver.detailDivide';

-- 门店、设置
CREATE TABLE Station (ID int PRIMARY KEY, Name nvarchar(50), shopId nvarchar(50), RecordUpdated bit);
CREATE TABLE SysConfig (ID int PRIMARY KEY, S nvarchar(255), I int);
CREATE TABLE HSYS_CONFIG_POS (pos_id int, item nvarchar(50), value nvarchar(255));
CREATE TABLE Base (ID int PRIMARY KEY, Name nvarchar(100));
CREATE TABLE up_tasks (pk_id int, table_name nvarchar(50), op_type int, status int);

-- 人员
CREATE TABLE users (UserID nvarchar(20) PRIMARY KEY, UserName nvarchar(50), UserPwd nvarchar(50), Groupsh nvarchar(50),
	Access nvarchar(2000), PowerCardID nvarchar(50), MAXDiscount decimal(18,4), MaxDisAmount decimal(18,4), RecordUpdated bit,
	MaxOddment decimal(18,4), MaxAllDsRate decimal(18,4), MaxAllDsAmount decimal(18,4), PowerBase nvarchar(2000),
	NoCardAccess nvarchar(2000), CheckPwd nvarchar(50), CPowerStr nvarchar(2000), CPowerAccStr nvarchar(2000), UserTag nvarchar(50),
	groupId int);
CREATE TABLE peopleInfo (code nvarchar(50), workNum nvarchar(20), name nvarchar(50));
CREATE TABLE hsys_user (gong_hao nvarchar(20), name nvarchar(50), palm_password nvarchar(50));
CREATE TABLE Saleman (userId nvarchar(20), name nvarchar(50));

-- 厅、台
CREATE TABLE Hall (ID int PRIMARY KEY, Name nvarchar(50), Name_English nvarchar(100), printId int, isPriCostOrder bit,
	C_printId int, RecordUpdated bit);
CREATE TABLE Tables (ID int PRIMARY KEY, Code int, Name nvarchar(50), HallID int, OrderID int, StrDateTime datetime,
	EndDateTime datetime, Capacity int, Status nvarchar(10), Saleman nvarchar(20), isUse tinyint, cina nvarchar(50), isAcd tinyint,
	dTableId int, OldCode nvarchar(20), YDColor nvarchar(20), QYColor nvarchar(20), TmpAmount decimal(18,4), IsPrn tinyint,
	popNum int, isServer tinyint, vip nvarchar(50), nearTime datetime, okTime int, uniteTable nvarchar(50), ypCode nvarchar(20),
	lockTime datetime, AutoPlan int, menusta nvarchar(20));

-- 菜品
CREATE TABLE Category (ID int PRIMARY KEY, Name nvarchar(50), english_name nvarchar(100), parentId int, annotateTypeId int,
	sortNo int, enable bit, isMealDish bit);
CREATE TABLE cateparent (id int PRIMARY KEY, name nvarchar(50), atype int);
CREATE TABLE Menu (ID int PRIMARY KEY, Name nvarchar(50), name_english nvarchar(100), FirstLetter nvarchar(50), CategoryID int,
	Unit1 nvarchar(10), Price1 decimal(18,4), vPrice1 decimal(18,4), eprofit1 decimal(18,4),
	Unit2 nvarchar(10), Price2 decimal(18,4), vPrice2 decimal(18,4), eprofit2 decimal(18,4),
	Unit3 nvarchar(10), Price3 decimal(18,4), vPrice3 decimal(18,4), eprofit3 decimal(18,4),
	funit nvarchar(10), Quantity decimal(18,4), num decimal(18,4), Status int, enable int, isDiscount bit, isSpecial bit,
	discount decimal(18,4), recommend bit, is_count_show int, is_unit_show int, is_annotate_show int, is_weight int,
	barCode nvarchar(50), IsNewCreate int, sortNo int, scsn int, menuIngredient nvarchar(1000), menuDishes nvarchar(1000),
	ShowImg varbinary(max), RecordUpdated bit);
CREATE TABLE MenuEx (MenuID int PRIMARY KEY, isKsPos int);
CREATE TABLE stca (scsn int PRIMARY KEY, scid nvarchar(20), scna nvarchar(50), scena nvarchar(100), RecordUpdated bit, tjlbType int);
CREATE TABLE AnnotateType (ID int PRIMARY KEY, Name nvarchar(50));
CREATE TABLE Annotate (ID int PRIMARY KEY, Name nvarchar(50), AnnotateTypeID int, aType int, aValue decimal(18,4), printId int,
	MenuID int);
CREATE TABLE CookMode (MenuID int, AnnotateTypeID int, NoteID int);
CREATE TABLE MLST (MSID int, MSUN nvarchar(10), MSMI int, MSMN nvarchar(50), MSMU nvarchar(10), MSQT decimal(18,4),
	MSDE nvarchar(255), addprice decimal(18,4), tc_cate int, tc_type int, tc_num decimal(18,4), is_main int, sort_no int);
CREATE TABLE MSBUMI (MSID int, MSUN nvarchar(10), MSMI int, MSSMI int, MSSMU nvarchar(10), MSSMN nvarchar(50),
	addprice decimal(18,4), is_default int, sort_no int);
CREATE TABLE menuauto (autoplan int, MenuID int, MenuUnit nvarchar(10), MenuQuan decimal(18,4), CalMode int);
CREATE TABLE MenuMap (ID int IDENTITY PRIMARY KEY, MenuID int, MenuName nvarchar(50), MenuUnit nvarchar(10), MapCode nvarchar(50));
CREATE TABLE Check_Menu (ID int IDENTITY PRIMARY KEY, MenuID int, MenuName nvarchar(50), MenuUnit nvarchar(10), MapCode nvarchar(50),
	OpMan nvarchar(20), price decimal(18,4), CheckDateTime datetime);
CREATE TABLE ReversDesc (ID int PRIMARY KEY, Name nvarchar(100));

-- 付款方式
CREATE TABLE PayWay (ID int PRIMARY KEY, Name nvarchar(50), Type int, RecordUpdated bit, CanServiceFee bit, CanDiscount bit,
	CanChange bit, CanIntegral bit, CanCalAmount bit, CanUseBefDis bit, CanFirPayDDish bit, CangetOutMoney bit, DishPayWay int,
	MoneyRate decimal(18,4), IsCurrency bit, IsTrans bit, IsTotalTrans bit, CanCalZQ bit, Pos_PayID nvarchar(20),
	Pay_Trans_Code int, Pay_Trans_Set nvarchar(50), DBOpration nvarchar(50), isHide int, QuanType int, QuanYSAM decimal(18,4),
	QuanSSAM decimal(18,4), QuanMaxSL int, QuanCanMix bit, QuanSTTM nvarchar(20), QuanEDTM nvarchar(20), CanOpenCashBox bit);
CREATE TABLE KS_PayWay (pid int, uuid nvarchar(64));

-- 账单
CREATE TABLE orders (ID int IDENTITY PRIMARY KEY, HallID int, TableID int, PeopleNum int, PalmID nvarchar(50), OptMan nvarchar(20),
	Waiter nvarchar(20), SaleMan nvarchar(20), OrderDateTime datetime, StationID int, Describe nvarchar(255), OrderCode nvarchar(50),
	ORCD nvarchar(20), Discount decimal(18,4), IsModify bit, IsPayoff bit, AODPTag bit, IsCount int, AllDiscount nvarchar(10),
	AddNum int, Amount decimal(18,4), FactAmount decimal(18,4), ndAmount decimal(18,4), DSAmount decimal(18,4),
	DirectDSAmount decimal(18,4), DiscountType int, Oddment decimal(18,4), addFee decimal(18,4), SSAmount decimal(18,4),
	nonSsAmount decimal(18,4), HCAM decimal(18,4), ZSAM decimal(18,4), TCAM decimal(18,4), InvoiceAmount decimal(18,4),
	InvoicePoundage decimal(18,4), GiftCouponParValue decimal(18,4), CheckOutDateTime datetime, report_date datetime,
	Payway nvarchar(255), Op nvarchar(20), orderMemo nvarchar(255), CodePath nvarchar(255), HBOrderID nvarchar(255),
	isBanJie bit, TIPA int, POSID int, Newid int, billcode nvarchar(50), MDAM decimal(18,4), LJAM decimal(18,4),
	Customerid nvarchar(50), Cardid nvarchar(50), RecordUpdated bit);
CREATE TABLE detail (ID int IDENTITY PRIMARY KEY, OrderID int, TableID int, AddNum int, MenuID int, Menuname nvarchar(100),
	CategoryID int, Categoryname nvarchar(50), MNTY smallint, MSID int, SMID int, Unit nvarchar(20), funit nvarchar(20),
	aUnitNum decimal(18,4), Price decimal(18,4), Quantity decimal(18,4), TOrderNum decimal(18,4), TCancelNum decimal(18,4),
	Discount decimal(18,4), Amount decimal(18,4), factamount decimal(18,4), SPAM1 decimal(18,4), SPAM2 decimal(18,4),
	OrigDis decimal(18,4), ODsRate decimal(18,4), SCNA nvarchar(50), SCSN int, type smallint, Describe nvarchar(255),
	CookMode nvarchar(255), PalmID nvarchar(50), ODDT datetime, CCDT datetime, posId int, pretyp nvarchar(10), IsAddIncome tinyint,
	AddIncomeType int, IncomeValue decimal(18,4), IncomeAmount decimal(18,4), AddParentID int, IsFee tinyint, isPreOut tinyint,
	OutTag tinyint, NotTj tinyint, HurryMenuNum int, OldOrderid nvarchar(255), RecordUpdated tinyint);
CREATE TABLE cancelmenudetail (ID int IDENTITY PRIMARY KEY, OrderID int, TableID int, AddNum int, MenuID int, Menuname nvarchar(100),
	CategoryID int, Categoryname nvarchar(50), MNTY smallint, MSID int, SMID int, Unit nvarchar(20), Price decimal(18,4),
	Quantity decimal(18,4), Discount decimal(18,4), Amount decimal(18,4), SCNA nvarchar(50), type smallint, Describe nvarchar(255),
	PalmID nvarchar(50), ODDT datetime, posId int, pretyp nvarchar(10), isPreOut tinyint, OutTag tinyint);
CREATE VIEW Vdetail AS SELECT d.*, c.Name AS Catname, m.isDiscount AS Candiscount, m.isDiscount AS IsDiscount, m.isSpecial
	FROM detail d LEFT JOIN Menu m ON m.ID = d.MenuID LEFT JOIN Category c ON c.ID = d.CategoryID;
CREATE TABLE payoff (ID int IDENTITY PRIMARY KEY, OrderID int, PayId int, Payway nvarchar(50), PWTYP int, CurrencyName nvarchar(20),
	CurrencyRate decimal(18,4), PayValue decimal(18,4), RmbAmount decimal(18,4), Change decimal(18,4), balance decimal(18,4),
	CalTag int, LQSSAm decimal(18,4), LQNum int);
CREATE VIEW Vpayoff AS SELECT p.*, o.Op, o.CheckOutDateTime FROM payoff p INNER JOIN orders o ON o.ID = p.OrderID;
CREATE TABLE OrderFee (ID int IDENTITY PRIMARY KEY, OrderID int, FeeValue decimal(18,4));
CREATE TABLE PresentLQ (ID int IDENTITY PRIMARY KEY, OrderID int);
CREATE TABLE RD_CX (id int PRIMARY KEY, order_id int);
CREATE TABLE odba (OBID int IDENTITY PRIMARY KEY, OBOI int, OBAN int, OBTYP int, OBODM nvarchar(50), OBPI int, OBDT datetime,
	OBRAO nvarchar(50), OBGD nvarchar(255), OBMM nvarchar(255), openid nvarchar(64), phone nvarchar(20), AODPTag tinyint,
	RecordUpdated tinyint);
CREATE TABLE quick_check (id int IDENTITY PRIMARY KEY, order_id int, create_time datetime, amount decimal(18,4), pay_way nvarchar(50),
	user_id nvarchar(20));
CREATE TABLE KS_UpTask_YB (ID int IDENTITY PRIMARY KEY, aOrderID int, bOrderID int, aTableID int, bTableID int, ChkStatus int,
	OpType int, OpDesc nvarchar(50), Optime datetime, HBPeopleNum int);
CREATE TABLE KS_YPayOff (ID int IDENTITY PRIMARY KEY, OrderID int, TableID int, tableName nvarchar(50), Status int, TTime datetime);
CREATE TABLE Card_Pay (ID int IDENTITY PRIMARY KEY, PayMode int, MemberCode nvarchar(50), MemberID nvarchar(50), shop_id nvarchar(50),
	Tag int, EmployeeCode nvarchar(20), EmployeeName nvarchar(50), POSID nvarchar(20), POSTYPE nvarchar(20), DeskCode nvarchar(20),
	DeskName nvarchar(50), WaiterOrderCode nvarchar(50), HallCode nvarchar(20), PayMoney decimal(18,4), PayAmount decimal(18,4));
CREATE TABLE Alipay_off (id int IDENTITY PRIMARY KEY, SC_order_id nvarchar(50), Trade_No nvarchar(64), Amount decimal(18,2),
	factAmount decimal(18,2), payType nvarchar(20), Query_status int, Query_time datetime, URL nvarchar(255), APPID nvarchar(64),
	Seller_Email nvarchar(64), Pay_ID int, Pay_Name nvarchar(50), Memo nvarchar(255));
CREATE TABLE tb_phone_promo (ID int IDENTITY PRIMARY KEY, orderId int, detailId int, promoId int, promoName nvarchar(100));
CREATE TABLE PreOrders (ID int PRIMARY KEY, TableID int, PeopleNum int, Describe nvarchar(200));
CREATE TABLE PreDetail (ID int IDENTITY PRIMARY KEY, OrderID int, MenuID int, MenuName nvarchar(100), Price decimal(18,4), Unit nvarchar(20), Quantity decimal(18,4));

-- 日志、打印
CREATE TABLE log (ID int IDENTITY PRIMARY KEY, UserID nvarchar(20), UserName nvarchar(50), OperateType nvarchar(50),
	DateTime datetime, ObjectID nvarchar(50), ObjectName nvarchar(255), PerformMan nvarchar(50), Quantity decimal(18,4),
	Amount decimal(18,4), OrderID int, memo nvarchar(1000), pici nvarchar(50), payname nvarchar(50));
CREATE TABLE rep_log (ID int IDENTITY PRIMARY KEY, OrderID int, ObjectName nvarchar(255));
CREATE TABLE PrintJob (ID int IDENTITY PRIMARY KEY, OrderID int, TaskIndex int, ODTM datetime, BillType nvarchar(50),
	OperateType nvarchar(50), IsPreOut tinyint, DLMI decimal(18,4));
CREATE TABLE errorPrint (id int, operator nvarchar(50), describe nvarchar(255));

-- 点菜宝(pad)
CREATE TABLE pad_info (deviceType int, deviceUse int, deviceNum int);
CREATE TABLE pad_call_uuid (id int IDENTITY PRIMARY KEY, uuid nvarchar(64), type nvarchar(10), peopleInfo nvarchar(255));
CREATE TABLE pad_call_detail (id int PRIMARY KEY, tableId int, people nvarchar(255), oddt datetime, task nvarchar(255), is_hj int,
	type nvarchar(10), uuid nvarchar(64), peopleInfo nvarchar(255));
CREATE TABLE pad_menu_module_type (id int PRIMARY KEY, name nvarchar(50), sortNo int, enable int, moduleType int, menuNum int,
	imgPath nvarchar(255), templateType int, type int);
CREATE VIEW menu_pad_module_type AS SELECT * FROM pad_menu_module_type;
CREATE TABLE pad_menu_module (menuModuleId int, menuModuleName nvarchar(50), menuModuleType int, moduleSortNo int,
	typeAddress nvarchar(50), menuModuleColor nvarchar(20));
CREATE TABLE pad_menu_module_detail (menuModuleId int, menuId int, menuName nvarchar(100), categoryId int, categoryName nvarchar(50),
	address nvarchar(50), typeAddress nvarchar(50), sortNo int, imagePath nvarchar(255), imageBigPath nvarchar(255),
	description nvarchar(1000));
CREATE TABLE pad_menu_middle (id int IDENTITY PRIMARY KEY, msid int, name nvarchar(50), total_num int, num int, sortNo int);
CREATE TABLE pad_menu_details (id int IDENTITY PRIMARY KEY, zjId int, menuId int, menuName nvarchar(100), num int,
	price decimal(18,4), unit nvarchar(10), sortNo int);
