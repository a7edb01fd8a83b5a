-- Call store database (T-SQL, plainest form). Statements end with ';', no GO.

-- Calls of the day. 결과 = job status (1 접수, 2 배달중, 4 배달완료, 5 취소); 콜업체명 = shop name, 접수대리점 = its agency,
-- 대리점명 = the rider's agency, 배정담당/담당전화 = rider, 요금 = fee, 카드결제요청금액 = what the customer pays,
-- 결제금액 = paid by card so far, 전표상점지연시간 = delay minutes ('' = 즉시), 주문전표번호 = Baemin order no.
CREATE TABLE 콜테이블 (
  전표번호 INT IDENTITY(1,1) PRIMARY KEY,
  발생일시 DATETIME DEFAULT GETDATE(), 배정일시 DATETIME NULL, 픽업일시 DATETIME NULL, 완료일시 DATETIME NULL,
  배정담당 NVARCHAR(50) DEFAULT '', 담당전화 NVARCHAR(30) DEFAULT '',
  콜업체명 NVARCHAR(100) DEFAULT '', 목적지 NVARCHAR(400) DEFAULT '',
  요금 INT DEFAULT 0, 수수료 INT DEFAULT 0, 메모 NVARCHAR(400) DEFAULT '', 메모B NVARCHAR(400) DEFAULT '',
  결과 NVARCHAR(10) DEFAULT '1', 결과처리메모 NVARCHAR(200) DEFAULT '',
  대리점명 NVARCHAR(100) DEFAULT '', 대리점코드 NVARCHAR(30) DEFAULT '', 대리점지역 NVARCHAR(50) DEFAULT '',
  선불수수료 INT DEFAULT 0, 접수대리점 NVARCHAR(100) DEFAULT '', 확인요청 NVARCHAR(50) DEFAULT '', 점수 INT DEFAULT 0,
  결제방식 NVARCHAR(30) DEFAULT '', 결제결과 NVARCHAR(10) DEFAULT '', 결제금액 NVARCHAR(20) DEFAULT '0',
  콜당차감 INT DEFAULT 0, 결제카드 NVARCHAR(400) DEFAULT '',
  목적지경도 NVARCHAR(30) DEFAULT '', 목적지위도 NVARCHAR(30) DEFAULT '',
  전표상점지연시간 NVARCHAR(20) DEFAULT '', 전표기사보기 NVARCHAR(20) DEFAULT '', 전표종류 NVARCHAR(30) DEFAULT '',
  카드승인번호 NVARCHAR(30) DEFAULT '', 선불여부 NVARCHAR(10) DEFAULT '', 선불콜차감 INT DEFAULT 0,
  최종변경시간 DATETIME DEFAULT GETDATE(), 최종변경비고 NVARCHAR(200) DEFAULT '', 배달거리 NVARCHAR(20) DEFAULT '',
  카드결제요청금액 NVARCHAR(20) DEFAULT '0', 상점REC INT DEFAULT 0, 접수대리점REC INT DEFAULT 0, 배정대리점REC INT DEFAULT 0,
  기사REC INT DEFAULT 0, 주문내역 NVARCHAR(1000) DEFAULT '', 카드결제일시 DATETIME NULL, 주문전표번호 NVARCHAR(50) DEFAULT '',
  전표_구주소 NVARCHAR(400) DEFAULT '', 전표_신주소 NVARCHAR(400) DEFAULT '', 전표_주소사용 NVARCHAR(10) DEFAULT '',
  접수그룹 NVARCHAR(100) DEFAULT '', 배정그룹 NVARCHAR(100) DEFAULT ''
);

-- Calls of earlier days, same columns.
CREATE TABLE 콜백 (
  전표번호 INT PRIMARY KEY,
  발생일시 DATETIME NULL, 배정일시 DATETIME NULL, 픽업일시 DATETIME NULL, 완료일시 DATETIME NULL,
  배정담당 NVARCHAR(50) DEFAULT '', 담당전화 NVARCHAR(30) DEFAULT '',
  콜업체명 NVARCHAR(100) DEFAULT '', 목적지 NVARCHAR(400) DEFAULT '',
  요금 INT DEFAULT 0, 수수료 INT DEFAULT 0, 메모 NVARCHAR(400) DEFAULT '', 메모B NVARCHAR(400) DEFAULT '',
  결과 NVARCHAR(10) DEFAULT '1', 결과처리메모 NVARCHAR(200) DEFAULT '',
  대리점명 NVARCHAR(100) DEFAULT '', 대리점코드 NVARCHAR(30) DEFAULT '', 대리점지역 NVARCHAR(50) DEFAULT '',
  선불수수료 INT DEFAULT 0, 접수대리점 NVARCHAR(100) DEFAULT '', 확인요청 NVARCHAR(50) DEFAULT '', 점수 INT DEFAULT 0,
  결제방식 NVARCHAR(30) DEFAULT '', 결제결과 NVARCHAR(10) DEFAULT '', 결제금액 NVARCHAR(20) DEFAULT '0',
  콜당차감 INT DEFAULT 0, 결제카드 NVARCHAR(400) DEFAULT '',
  목적지경도 NVARCHAR(30) DEFAULT '', 목적지위도 NVARCHAR(30) DEFAULT '',
  전표상점지연시간 NVARCHAR(20) DEFAULT '', 전표기사보기 NVARCHAR(20) DEFAULT '', 전표종류 NVARCHAR(30) DEFAULT '',
  카드승인번호 NVARCHAR(30) DEFAULT '', 선불여부 NVARCHAR(10) DEFAULT '', 선불콜차감 INT DEFAULT 0,
  최종변경시간 DATETIME NULL, 최종변경비고 NVARCHAR(200) DEFAULT '', 배달거리 NVARCHAR(20) DEFAULT '',
  카드결제요청금액 NVARCHAR(20) DEFAULT '0', 상점REC INT DEFAULT 0, 접수대리점REC INT DEFAULT 0, 배정대리점REC INT DEFAULT 0,
  기사REC INT DEFAULT 0, 주문내역 NVARCHAR(1000) DEFAULT '', 카드결제일시 DATETIME NULL, 주문전표번호 NVARCHAR(50) DEFAULT '',
  전표_구주소 NVARCHAR(400) DEFAULT '', 전표_신주소 NVARCHAR(400) DEFAULT '', 전표_주소사용 NVARCHAR(10) DEFAULT '',
  접수그룹 NVARCHAR(100) DEFAULT '', 배정그룹 NVARCHAR(100) DEFAULT ''
);

-- Shops. 요금결제방식 '선' = prepaid (잔여포인트 is the balance). 금액입력필요 '0' = the call needs no order
-- amount, 처인방식 '1' = the other 처인 method, 접수시작/접수종료 = reception hours (HH:mm, '' = always).
CREATE TABLE 상점테이블 (
  상점REC INT IDENTITY(1,1) PRIMARY KEY,
  아이디 NVARCHAR(50) NOT NULL, 암호 NVARCHAR(50) DEFAULT '', 상점명 NVARCHAR(100) NOT NULL, 대리점명 NVARCHAR(100) DEFAULT '',
  전화 NVARCHAR(30) DEFAULT '', 주소 NVARCHAR(400) DEFAULT '', 사업자번호 NVARCHAR(20) DEFAULT '', 대표자명 NVARCHAR(50) DEFAULT '',
  공개상호 NVARCHAR(100) DEFAULT '', 카드CATID NVARCHAR(30) DEFAULT '', 카드VSNO NVARCHAR(30) DEFAULT '',
  기본요금 INT DEFAULT 0, 요금결제방식 NVARCHAR(10) DEFAULT '후', 잔여포인트 INT DEFAULT 0,
  가나표시 NVARCHAR(1) DEFAULT '0', 기사메시지허용 NVARCHAR(1) DEFAULT '1',
  금액입력필요 NVARCHAR(1) DEFAULT '1', 처인방식 NVARCHAR(1) DEFAULT '0', 접수시작 NVARCHAR(5) DEFAULT '', 접수종료 NVARCHAR(5) DEFAULT ''
);

CREATE TABLE 대리점테이블 (
  대리점REC INT IDENTITY(1,1) PRIMARY KEY,
  대리점명 NVARCHAR(100) NOT NULL, 대리점아이디 NVARCHAR(50) DEFAULT '', 대리점코드 NVARCHAR(30) DEFAULT '',
  대리점지역 NVARCHAR(50) DEFAULT '', 전화1 NVARCHAR(30) DEFAULT '', 전화2 NVARCHAR(30) DEFAULT ''
);

-- The agency's admin contact list.
CREATE TABLE 대리점관리자테이블 (
  관리자REC INT IDENTITY(1,1) PRIMARY KEY,
  대리점명 NVARCHAR(100) NOT NULL, 이름 NVARCHAR(50) DEFAULT '', 전화 NVARCHAR(30) DEFAULT ''
);

CREATE TABLE 기사테이블 (
  기사REC INT IDENTITY(1,1) PRIMARY KEY,
  기사아이디 NVARCHAR(50) NOT NULL, 기사명 NVARCHAR(50) DEFAULT '', 대리점명 NVARCHAR(100) DEFAULT '', 전화 NVARCHAR(30) DEFAULT ''
);

-- Kakao orders. sOrderStatus: 카카오접수, 매장접수, 배달중, 배달완료, 취소.
CREATE TABLE KakaoOrderTable (
  nKakaoOrderRec INT IDENTITY(1,1) PRIMARY KEY,
  sKakaoOrderId NVARCHAR(50) NOT NULL, sStoreName NVARCHAR(100) DEFAULT '', sAgencyName NVARCHAR(100) DEFAULT '',
  sOrderStatus NVARCHAR(20) DEFAULT '카카오접수', sCustAddress NVARCHAR(400) DEFAULT '', sCustTel NVARCHAR(30) DEFAULT '',
  nOrderMoney INT DEFAULT 0, nCallFee INT DEFAULT 0, sWorkerName NVARCHAR(50) DEFAULT '', sWorkerTel NVARCHAR(30) DEFAULT '',
  sMenuXml NVARCHAR(4000) DEFAULT '', nDeliveryMinutes INT DEFAULT 0, sRejectReason NVARCHAR(200) DEFAULT '',
  datetimeOrder DATETIME DEFAULT GETDATE(), datetimeAccept DATETIME NULL, datetimeDone DATETIME NULL,
  datetimeLastChanged DATETIME DEFAULT GETDATE()
);

-- Card payments made outside a call.
CREATE TABLE 상점직접카드결제테이블 (
  결제REC INT IDENTITY(1,1) PRIMARY KEY,
  발생일시 DATETIME DEFAULT GETDATE(), 콜업체명 NVARCHAR(100) DEFAULT '', 접수대리점 NVARCHAR(100) DEFAULT '',
  결제결과 INT DEFAULT 0, 결제금액 INT DEFAULT 0, 결제카드 NVARCHAR(100) DEFAULT '', 카드승인번호 NVARCHAR(30) DEFAULT '',
  직접결제밴종류 NVARCHAR(20) DEFAULT ''
);

-- Card payment records per terminal kind. nJobStatus 1 approved, 2 cancelled.
CREATE TABLE KiccCardHistory (
  nId INT IDENTITY(1,1) PRIMARY KEY, datetimeInserted DATETIME DEFAULT GETDATE(),
  sUserStoreId NVARCHAR(50) DEFAULT '', sCallIdNoLink NVARCHAR(30) DEFAULT '', nJobStatus INT DEFAULT 0,
  sResultCode NVARCHAR(20) DEFAULT '', nTotalMoney INT DEFAULT 0, sAuthDate NVARCHAR(20) DEFAULT '', sAuthNo NVARCHAR(30) DEFAULT '',
  sStoreBusinessNo NVARCHAR(20) DEFAULT '', sCardName NVARCHAR(50) DEFAULT '', sCardNo NVARCHAR(100) DEFAULT '',
  sStoreNameReturned NVARCHAR(100) DEFAULT '', sTID NVARCHAR(30) DEFAULT '', sBossName NVARCHAR(50) DEFAULT '',
  sStoreTelReturned NVARCHAR(30) DEFAULT '', sVanName NVARCHAR(20) DEFAULT '', sCancelDate NVARCHAR(20) DEFAULT ''
);

CREATE TABLE KisCardHistory (
  nId INT IDENTITY(1,1) PRIMARY KEY, datetimeInserted DATETIME DEFAULT GETDATE(),
  sUserStoreId NVARCHAR(50) DEFAULT '', sCallIdNoLink NVARCHAR(30) DEFAULT '', nJobStatus INT DEFAULT 0,
  sResultCode NVARCHAR(20) DEFAULT '', nTotalMoney INT DEFAULT 0, sAuthDate NVARCHAR(20) DEFAULT '', sAuthNo NVARCHAR(30) DEFAULT '',
  sStoreBusinessNo NVARCHAR(20) DEFAULT '', sCardName NVARCHAR(50) DEFAULT '', sCardNo NVARCHAR(100) DEFAULT '',
  sStoreNameReturned NVARCHAR(100) DEFAULT '', sTID NVARCHAR(30) DEFAULT '', sBossName NVARCHAR(50) DEFAULT '',
  sStoreTelReturned NVARCHAR(30) DEFAULT '', sVanName NVARCHAR(20) DEFAULT '', sCancelDate NVARCHAR(20) DEFAULT ''
);

CREATE TABLE JTNetCardHistory (
  nId INT IDENTITY(1,1) PRIMARY KEY, datetimeInserted DATETIME DEFAULT GETDATE(),
  sUserStoreId NVARCHAR(50) DEFAULT '', sCallIdNoLink NVARCHAR(30) DEFAULT '', nJobStatus INT DEFAULT 0,
  sResultCode NVARCHAR(20) DEFAULT '', nTotalMoney INT DEFAULT 0, sAuthDate NVARCHAR(20) DEFAULT '', sAuthNo NVARCHAR(30) DEFAULT '',
  sStoreBusinessNo NVARCHAR(20) DEFAULT '', sCardName NVARCHAR(50) DEFAULT '', sCardNo NVARCHAR(100) DEFAULT '',
  sStoreNameReturned NVARCHAR(100) DEFAULT '', sStoreCatId NVARCHAR(30) DEFAULT '', sCancelDate NVARCHAR(20) DEFAULT ''
);

-- Chat. Member uids are W[rider id], A[agency id], S[shop id]. nStatus 0 = unread.
CREATE TABLE MessageRoomTable (
  nMsgRoomId INT IDENTITY(1,1) PRIMARY KEY, sMsgRoomTitle NVARCHAR(200) DEFAULT '',
  datetimeInserted DATETIME DEFAULT GETDATE(), datetimeLastUsed DATETIME DEFAULT GETDATE()
);

CREATE TABLE MessageRoomMemberTable (
  nMsgRoomMemberId INT IDENTITY(1,1) PRIMARY KEY, nMsgRoomIdLink INT NOT NULL, sMemberUid NVARCHAR(60) DEFAULT ''
);

CREATE TABLE MessageTable (
  nMsgId INT IDENTITY(1,1) PRIMARY KEY, nMsgRoomIdLink INT NOT NULL,
  sSenderUid NVARCHAR(60) DEFAULT '', sSenderNameStore NVARCHAR(100) DEFAULT '',
  sReceiverUid NVARCHAR(60) DEFAULT '', sReceiverNameStore NVARCHAR(100) DEFAULT '',
  sMessage NVARCHAR(2000) DEFAULT '', nStatus INT DEFAULT 0,
  datetimeInserted DATETIME DEFAULT GETDATE(), datetimeRead DATETIME NULL
);

-- Temporary deposit requests from shops to their agency.
CREATE TABLE TempMoneyInReqTable (
  nId INT IDENTITY(1,1) PRIMARY KEY, sAgencyName NVARCHAR(100) DEFAULT '', sStoreName NVARCHAR(100) DEFAULT '',
  sSenderName NVARCHAR(50) DEFAULT '', nMoney INT DEFAULT 0, sTel NVARCHAR(30) DEFAULT '', sManager NVARCHAR(50) DEFAULT '',
  datetimeInserted DATETIME DEFAULT GETDATE()
);

-- Statements that failed and other app logs.
CREATE TABLE DBLogTable (
  nId INT IDENTITY(1,1) PRIMARY KEY, sKind NVARCHAR(50) DEFAULT '', sSql NVARCHAR(MAX) DEFAULT '', sTag NVARCHAR(1000) DEFAULT '',
  datetimeInserted DATETIME DEFAULT GETDATE()
);

-- Naver map REST keys per agency group ('' = default keys).
CREATE TABLE NaverMapRestKeyTable (
  nId INT IDENTITY(1,1) PRIMARY KEY, sGroup NVARCHAR(100) DEFAULT '', sKeyId NVARCHAR(100) DEFAULT ''
);

-- Baemin orders taken over into a call.
CREATE TABLE PosLogTableBaemin (
  nRecNo INT IDENTITY(1,1) PRIMARY KEY, sStoreName NVARCHAR(100) DEFAULT '', sAgencyName NVARCHAR(100) DEFAULT '',
  sOrderNo NVARCHAR(50) DEFAULT '', sOrderDateTime NVARCHAR(30) DEFAULT '', sPrice NVARCHAR(20) DEFAULT '',
  sAddrJibun NVARCHAR(400) DEFAULT '', sAddrStreet NVARCHAR(400) DEFAULT '', sAddrEtc NVARCHAR(400) DEFAULT '',
  sMenu NVARCHAR(1000) DEFAULT '', sPrepayFlag NVARCHAR(1) DEFAULT '0', sCardFlag NVARCHAR(1) DEFAULT '0',
  sMemo NVARCHAR(400) DEFAULT '', sJson NVARCHAR(MAX) DEFAULT '', datetimeInserted DATETIME DEFAULT GETDATE()
);
