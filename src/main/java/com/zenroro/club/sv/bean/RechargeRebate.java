package com.zenroro.club.sv.bean;

/**
 * One price of the recharge list (/pay/pay_cfg price_list): price in yuan and the bonus in
 * percent of the base energy. first_pay marks the price that carries the first-recharge bonus; it
 * is set on the client.
 */
public class RechargeRebate {
    private int price;
    private int rebate;
    private boolean first_pay;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getRebate() {
        return rebate;
    }

    public void setRebate(int rebate) {
        this.rebate = rebate;
    }

    public boolean isFirst_pay() {
        return first_pay;
    }

    public void setFirst_pay(boolean first_pay) {
        this.first_pay = first_pay;
    }
}
