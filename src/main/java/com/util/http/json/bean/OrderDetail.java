/*
 * Models one order as received, with buyer and receiver contacts, amounts, payment and shipping
 * codes, invoice flags and points, and nests the pieces a detail response returns.
 * OrderDetailResponse bundles one OrderDetail with its product lines (ProductInOrder) and its
 * operation log (OrderOpLog). Each getter and setter only returns or stores its own field; no
 * amount is computed here or checked against another. OrderOpLog alone implements Parcelable, so
 * log entries can be passed between Android components, which relies on writeToParcel and the
 * Parcel constructor keeping the same field order.
 */
package com.util.http.json.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.util.http.json.BaseJson;

import java.util.ArrayList;
import java.util.List;

public class OrderDetail {
	/**
	 * OrderID is an int while OrderNo and Code are strings; they are separate fields and nothing
	 * here keeps them consistent with each other.
	 */
	private int OrderID; 
	private int MemberID; //会员ID
	/**
	 * Times stay as the raw strings that were set; this class parses no dates, so any format check
	 * falls to the caller.
	 */
	private String OrderTime;//下单时间
	private String ShipTime; //发货时间
	/*买家信息*/ 
	private String BuyerName;//收货人（编辑订单时地址错误时需要修改）
	private String BuyerMobile;
	private String BuyerEmail;
	private String BuyerAddress;
	private String BuyerPostalcode;
	/*收件人信息*/ 
	private String ReceiverName;
	private String ReceiverMobile;
	private String ReceiverEmail;
	private String ReceiverAddress;
	private String ReceiverPostalcode;
	
	private String Remark; //订单备注（申请返修、退货原因、订单取消原因）
	/**
	 * The money fields from here through AdvancePayment are binary floats, so a value such as 0.1
	 * is held approximately and sums of them can drift slightly. No relation among them is
	 * enforced: setting PayMoney to 30 with TotalPrice 100 leaves NeedPayMoney at whatever it
	 * held, 0 by default.
	 */
	private float TotalPrice; //订单金额
	private float PayMoney; //实付金额
	private float NeedPayMoney; //待付金额
	private float LessMoney;//优惠金额
	private float ProductPrice; //商品金额，即哪些商品减去减价后本次支付金额，不包括运费，可能也不含发票额，
	/**
	 * Discount is text, not a number, so it must be parsed before any arithmetic with the float
	 * amounts.
	 */
	private String Discount;//整单折扣
	private float ShipPrice; //运费
	private float AdvancePayment; //源订单已支付金额
	/**
	 * PaymentType and ShippingType hold code values; ShippingTypeName is stored on its own and is
	 * not looked up from ShippingType here, so setting one leaves the other unchanged.
	 */
	private int PaymentType; //付款方式 PaymentMethod字段的KeyValue，包括在线支付、货到付款、银行转账等。
	private int ShippingType; //配送方式 TransportExpressCompany字段的KeyValue
	private String ShippingTypeName;//配送方式名称，根据ShippingType字段获取
	/**
	 * Inside this class the bare name ShippingInfo in an expression means this field, while in
	 * type positions such as the generic argument it names the element type.
	 */
	List<ShippingInfo> ShippingInfo;//物流信息

	private int Score; //订单赠_消_返积分
	private float Weight; //预算订单重量，预计重量，前台快递费用里面
	private int Quantity; //商品总数量
	/**
	 * TaxPrice and CltCharge are stored independently of this flag; they keep their values even
	 * when it is false.
	 */
	private boolean NeedInvoice; //是否发票 true需要
	private float TaxPrice; //发票使用的税率
	private float CltCharge; //发票额
	/**
	 * PayType is a separate int from PaymentType; both are kept and neither is derived from the
	 * other.
	 */
	private int PayType;//付款类型 PayType
	private int Status;//订单状态
	private String OrderNo;
	private String Code; 
	/**
	 * An int rather than a boolean, unlike NeedInvoice and IsToErp, so any value passes through
	 * unchanged.
	 */
	private int IsShippingFree;//是否参与免运费
	private int Type;//订单类型

	private String Favourable;
	private String ZtdNo;
	
	private boolean IsToErp;
	private int OrderType ;
	private int AddMethod ;
	/**
	 * This class does not convert between UsedScore and ScoreAmount; each holds only what was set.
	 */
	private int UsedScore ;
	private float ScoreAmount ;
	private int SupplierID ;
	private String ShippingName;
	
	/**代金卡的消费金额*/
	private float CouponValue;
	
	public int getOrderID() {
		return OrderID;
	}
	public void setOrderID(int orderID) {
		OrderID = orderID;
	}
	public int getMemberID() {
		return MemberID;
	}
	public void setMemberID(int memberID) {
		MemberID = memberID;
	}
	public String getOrderTime() {
		return OrderTime;
	}
	public void setOrderTime(String orderTime) {
		OrderTime = orderTime;
	}
	public String getShipTime() {
		return ShipTime;
	}
	public void setShipTime(String shipTime) {
		ShipTime = shipTime;
	}
	public String getBuyerName() {
		return BuyerName;
	}
	public void setBuyerName(String buyerName) {
		BuyerName = buyerName;
	}
	public String getBuyerMobile() {
		return BuyerMobile;
	}
	public void setBuyerMobile(String buyerMobile) {
		BuyerMobile = buyerMobile;
	}
	public String getBuyerEmail() {
		return BuyerEmail;
	}
	public void setBuyerEmail(String buyerEmail) {
		BuyerEmail = buyerEmail;
	}
	public String getBuyerAddress() {
		return BuyerAddress;
	}
	public void setBuyerAddress(String buyerAddress) {
		BuyerAddress = buyerAddress;
	}
	public String getBuyerPostalcode() {
		return BuyerPostalcode;
	}
	public void setBuyerPostalcode(String buyerPostalcode) {
		BuyerPostalcode = buyerPostalcode;
	}
	public String getReceiverName() {
		return ReceiverName;
	}
	public void setReceiverName(String receiverName) {
		ReceiverName = receiverName;
	}
	public String getReceiverMobile() {
		return ReceiverMobile;
	}
	public void setReceiverMobile(String receiverMobile) {
		ReceiverMobile = receiverMobile;
	}
	public String getReceiverEmail() {
		return ReceiverEmail;
	}
	public void setReceiverEmail(String receiverEmail) {
		ReceiverEmail = receiverEmail;
	}
	public String getReceiverAddress() {
		return ReceiverAddress;
	}
	public void setReceiverAddress(String receiverAddress) {
		ReceiverAddress = receiverAddress;
	}
	public String getReceiverPostalcode() {
		return ReceiverPostalcode;
	}
	public void setReceiverPostalcode(String receiverPostalcode) {
		ReceiverPostalcode = receiverPostalcode;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	public float getTotalPrice() {
		return TotalPrice;
	}
	public void setTotalPrice(float totalPrice) {
		TotalPrice = totalPrice;
	}
	public float getPayMoney() {
		return PayMoney;
	}
	public void setPayMoney(float payMoney) {
		PayMoney = payMoney;
	}
	public float getNeedPayMoney() {
		return NeedPayMoney;
	}
	public void setNeedPayMoney(float needPayMoney) {
		NeedPayMoney = needPayMoney;
	}
	public float getLessMoney() {
		return LessMoney;
	}
	public void setLessMoney(float lessMoney) {
		LessMoney = lessMoney;
	}
	public float getProductPrice() {
		return ProductPrice;
	}
	public void setProductPrice(float productPrice) {
		ProductPrice = productPrice;
	}
	public String getDiscount() {
		return Discount;
	}
	public void setDiscount(String discount) {
		Discount = discount;
	}
	public float getShipPrice() {
		return ShipPrice;
	}
	public void setShipPrice(float shipPrice) {
		ShipPrice = shipPrice;
	}
	public float getAdvancePayment() {
		return AdvancePayment;
	}
	public void setAdvancePayment(float advancePayment) {
		AdvancePayment = advancePayment;
	}
	public int getPaymentType() {
		return PaymentType;
	}
	public void setPaymentType(int paymentType) {
		PaymentType = paymentType;
	}
	public int getShippingType() {
		return ShippingType;
	}
	public void setShippingType(int shippingType) {
		ShippingType = shippingType;
	}
	public String getShippingTypeName() {
		return ShippingTypeName;
	}
	public void setShippingTypeName(String shippingTypeName) {
		ShippingTypeName = shippingTypeName;
	}
	/**
	 * Returns the stored list itself, not a copy, so edits by the caller change this order's
	 * shipping info; it is null until set.
	 */
	public List<ShippingInfo> getShippingInfo() {
		return ShippingInfo;
	}
	public void setShippingInfo(List<ShippingInfo> shippingInfo) {
		ShippingInfo = shippingInfo;
	}
	public int getScore() {
		return Score;
	}
	public void setScore(int score) {
		Score = score;
	}
	public float getWeight() {
		return Weight;
	}
	public void setWeight(float weight) {
		Weight = weight;
	}
	public int getQuantity() {
		return Quantity;
	}
	public void setQuantity(int quantity) {
		Quantity = quantity;
	}
	public boolean isNeedInvoice() {
		return NeedInvoice;
	}
	public void setNeedInvoice(boolean needInvoice) {
		NeedInvoice = needInvoice;
	}
	public float getTaxPrice() {
		return TaxPrice;
	}
	public void setTaxPrice(float taxPrice) {
		TaxPrice = taxPrice;
	}
	public float getCltCharge() {
		return CltCharge;
	}
	public void setCltCharge(float cltCharge) {
		CltCharge = cltCharge;
	}
	public int getPayType() {
		return PayType;
	}
	public void setPayType(int payType) {
		PayType = payType;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public String getOrderNo() {
		return OrderNo;
	}
	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}
	public String getCode() {
		return Code;
	}
	public void setCode(String code) {
		Code = code;
	}
	public int getIsShippingFree() {
		return IsShippingFree;
	}
	public void setIsShippingFree(int isShippingFree) {
		IsShippingFree = isShippingFree;
	}
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}
	public String getFavourable() {
		return Favourable;
	}
	public void setFavourable(String favourable) {
		Favourable = favourable;
	}
	public String getZtdNo() {
		return ZtdNo;
	}
	public void setZtdNo(String ztdNo) {
		ZtdNo = ztdNo;
	}
	/**
	 * With getter isIsToErp and setter setIsToErp, the bean property name derived from these
	 * accessors is isToErp, not the field name IsToErp.
	 */
	public boolean isIsToErp() {
		return IsToErp;
	}
	public void setIsToErp(boolean isToErp) {
		IsToErp = isToErp;
	}
	public int getOrderType() {
		return OrderType;
	}
	public void setOrderType(int orderType) {
		OrderType = orderType;
	}
	public int getAddMethod() {
		return AddMethod;
	}
	public void setAddMethod(int addMethod) {
		AddMethod = addMethod;
	}
	public int getUsedScore() {
		return UsedScore;
	}
	public void setUsedScore(int usedScore) {
		UsedScore = usedScore;
	}
	public float getScoreAmount() {
		return ScoreAmount;
	}
	public void setScoreAmount(float scoreAmount) {
		ScoreAmount = scoreAmount;
	}
	public int getSupplierID() {
		return SupplierID;
	}
	public void setSupplierID(int supplierID) {
		SupplierID = supplierID;
	}
	public String getShippingName() {
		return ShippingName;
	}
	public void setShippingName(String shippingName) {
		ShippingName = shippingName;
	}
	public float getCouponValue() {
		return CouponValue;
	}
	public void setCouponValue(float couponValue) {
		CouponValue = couponValue;
	}
	/**
	 * Static nested, so it can be created without an OrderDetail instance, unlike ProductInOrder.
	 */
	public static class OrderDetailResponse extends BaseJson{
		private OrderDetail dtOrderInfo ; //订单详情
		private List<ProductInOrder> dtProduct ;//商品
		/**
		 * Declared as ArrayList rather than List, so setDtOpLog accepts only an ArrayList; since
		 * OrderOpLog is Parcelable, the list can go straight into Bundle.putParcelableArrayList.
		 */
		private ArrayList<OrderOpLog> dtOpLog ;//操作记录
		
		public OrderDetail getDtOrderInfo() {
			return dtOrderInfo;
		}
		public void setDtOrderInfo(OrderDetail dtOrderInfo) {
			this.dtOrderInfo = dtOrderInfo;
		}
		public List<ProductInOrder> getDtProduct() {
			return dtProduct;
		}
		public void setDtProduct(List<ProductInOrder> dtProduct) {
			this.dtProduct = dtProduct;
		}
		public ArrayList<OrderOpLog> getDtOpLog() {
			return dtOpLog;
		}
		public void setDtOpLog(ArrayList<OrderOpLog> dtOpLog) {
			this.dtOpLog = dtOpLog;
		} 
		
	}
	
	/**dtProduct*/
    public class ProductInOrder {  
    	/**
    	 * ProductInOrder is a non-static inner class, so each instance needs an enclosing
    	 * OrderDetail (outer.new ProductInOrder()), and it is not Parcelable, unlike OrderOpLog.
    	 */
    	private String ProductNo;                     //商品货号
		private String ProductID;                     //商品id
		private String ProductName;                   //商品名字
		private String Remark;  						// 商品 //返修 退货 原因
		private String OrderProductID;   /*订单商品ID*/
		private String GoodsID;              //对应商品规格表的ID
		/**
		 * Money values here are mixed: LessMoney and SubPrice are strings while UnitPrice and
		 * MemberPrice are floats, so comparing a UnitPrice of 19.9 with a LessMoney of "2.0" needs
		 * Float.parseFloat on the string first.
		 */
		private String LessMoney;             //该商品已减金额
		private int Quantity;               //数量
		private float UnitPrice;           	//单价，应该就是 pl_product_goods 中对应goodsID的单价，即销售价
		private String IsDiscount;      //是否打折
		private String SubPrice;    //小计
		private float MemberPrice; //pc市场价
		private String ImgFolder; //商品图像文件夹
		private String ThumbnailImg;//分辨率略低的图片，一般list显示产品时用这个图片
		/**
		 * remqty is a string although Quantity is an int, so stock and ordered count must be
		 * converted before they are compared.
		 */
		private String remqty ;//可用库存
		
		private String sta;//是否有促销 "N"无、Y有；
		private float rate;//折扣率
		
		public String getProductNo() {
			return ProductNo;
		}
		public void setProductNo(String productNo) {
			ProductNo = productNo;
		}
		public String getProductID() {
			return ProductID;
		}
		public void setProductID(String productID) {
			ProductID = productID;
		} 
		public String getProductName() {
			return ProductName;
		}
		public void setProductName(String productName) {
			ProductName = productName;
		}
		public String getRemark() {
			return Remark;
		}
		public void setRemark(String remark) {
			Remark = remark;
		}
		public String getOrderProductID() {
			return OrderProductID;
		}
		public void setOrderProductID(String orderProductID) {
			OrderProductID = orderProductID;
		}
		public String getGoodsID() {
			return GoodsID;
		}
		public void setGoodsID(String goodsID) {
			GoodsID = goodsID;
		}
		public String getLessMoney() {
			return LessMoney;
		}
		public void setLessMoney(String lessMoney) {
			LessMoney = lessMoney;
		}
		public int getQuantity() {
			return Quantity;
		}
		public void setQuantity(int quantity) {
			Quantity = quantity;
		}
		public float getUnitPrice() {
			return UnitPrice;
		}
		public void setUnitPrice(float unitPrice) {
			UnitPrice = unitPrice;
		}
		public String getIsDiscount() {
			return IsDiscount;
		}
		public void setIsDiscount(String isDiscount) {
			IsDiscount = isDiscount;
		}
		public String getSubPrice() {
			return SubPrice;
		}
		public void setSubPrice(String subPrice) {
			SubPrice = subPrice;
		}
		public float getMemberPrice() {
			return MemberPrice;
		}
		public void setMemberPrice(float memberPrice) {
			MemberPrice = memberPrice;
		}
		public String getImgFolder() {
			return ImgFolder;
		}
		public void setImgFolder(String imgFolder) {
			ImgFolder = imgFolder;
		}
		public String getThumbnailImg() {
			return ThumbnailImg;
		}
		public void setThumbnailImg(String thumbnailImg) {
			ThumbnailImg = thumbnailImg;
		}
		public String getRemqty() {
			return remqty;
		}
		public void setRemqty(String remqty) {
			this.remqty = remqty;
		}
		public String getSta() {
			return sta;
		}
		public void setSta(String sta) {
			this.sta = sta;
		}
		public float getRate() {
			return rate;
		}
		public void setRate(float rate) {
			this.rate = rate;
		}
		
	}
    
	/**dtOpLog*/

	public static class OrderOpLog implements Parcelable {
		/**
		 * Each of the five strings below is both written by writeToParcel and read by the Parcel
		 * constructor; a new field must be added to both at the same position.
		 */
		private String OPName;// 操作人
		private String OpRule; /* 订单操作分类（新：订单调整） */
		private String OPTime; // 操作时间
		private String OPDesc;
		private String OPRemark;

		public String getOPName() {
			return OPName;
		}

		public void setOPName(String oPName) {
			OPName = oPName;
		}

		public String getOpRule() {
			return OpRule;
		}

		public void setOpRule(String opRule) {
			OpRule = opRule;
		}

		public String getOPTime() {
			return OPTime;
		}

		public void setOPTime(String oPTime) {
			OPTime = oPTime;
		}

		public String getOPDesc() {
			return OPDesc;
		}

		public void setOPDesc(String oPDesc) {
			OPDesc = oPDesc;
		}

		public String getOPRemark() {
			return OPRemark;
		}

		public void setOPRemark(String oPRemark) {
			OPRemark = oPRemark;
		}

		/**
		 * Returns 0 because the parcel holds only strings and no file descriptors, so the
		 * CONTENTS_FILE_DESCRIPTOR bit is not needed.
		 */
		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes the five fields in a fixed order that the Parcel constructor reads back in the
		 * same order; a parcel stores no field names, so swapping two writes would silently swap,
		 * say, OpRule and OPTime on the receiving side. flags is not consulted.
		 */
		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(OPName);
			out.writeString(OpRule);
			out.writeString(OPTime);
			out.writeString(OPDesc);
			out.writeString(OPRemark);
		}

		/**
		 * Android finds this public static field by the exact name CREATOR when rebuilding
		 * parcelled objects; renaming it or making it non-static breaks unparcelling.
		 */
		public static final Parcelable.Creator<OrderOpLog> CREATOR = new Parcelable.Creator<OrderOpLog>() {
			@Override
			public OrderOpLog createFromParcel(Parcel in) {
				return new OrderOpLog(in);
			}

			// Returns an array of nulls of the requested size, which the framework then fills when
			// it reads Parcelable arrays.
			@Override
			public OrderOpLog[] newArray(int size) {
				return new OrderOpLog[size];
			}
		};

		/**
		 * As the only declared constructor it also removes the implicit no-argument one, so code
		 * outside this class cannot call new OrderOpLog(); CREATOR is the public way to obtain
		 * instances.
		 */
		private OrderOpLog(Parcel in) {
			// readString returns null for a string that was written as null, so unset fields come
			// back as null rather than empty.
			OPName = in.readString();
			OpRule = in.readString();
			OPTime = in.readString();
			OPDesc = in.readString();
			OPRemark = in.readString();
		}
	}

}
