package stubs.trade;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The stand-in's customers, shareholder accounts, funds and holdings, read from a data file. */
final class TradeBook {
    static final class Customer implements Cloneable {
        String custNo, password, phone, name, fundAccount, custId;
        /** The fund (1), authentication (2) and communication (3) passwords, by type; each starts as the trade password. */
        final Map<String, String> passwords = new LinkedHashMap<>();
        final List<String[]> accounts = new ArrayList<>();   // market, account, main
        /** The fund account's own (a credit account has its own: see creditAccount). */
        List<String[]> funds = new ArrayList<>();      // currency, balance, frozen
        List<String[]> holdings = new ArrayList<>();   // market, code, name, qty, cost, price
        /** Agreements (pledged repo ...): state, may sign, account type, fund code, company, protocol, prompt, documents, limit, used. */
        final List<String[]> agreements = new ArrayList<>();
        /** Pledged-repo orders placed: contract no., account, code, amount, rate, renew flag, end date. */
        final List<String[]> repoOrders = new ArrayList<>();
        /** HK-connect corporate-action declarations: order no., account, action code, business type, quantity. */
        final List<String[]> hkDeclarations = new ArrayList<>();
        /** Bank accounts tied to the fund account: bank code, bank name, currency, bank password, bank balance, password modes (0 none, 1 bank, 2 fund, 3 both) of a balance query, a transfer in and a transfer out. */
        final List<String[]> banks = new ArrayList<>();
        /** Reserved withdrawals (cash bao): reservation no., bank code, amount, date (yyyyMMdd). */
        final List<String[]> withdrawals = new ArrayList<>();
        /** Bank transfers: date, time, direction, bank code, bank name, currency, amount, transfer no. */
        final List<String[]> transfers = new ArrayList<>();
        /** Agreed-repurchase contracts: contract no., code, name, quantity, amount, days since the start, term days, state (0 to repurchase, 1 repurchased, 2 extended, 3 settled). */
        final List<String[]> repurchases = new ArrayList<>();
        /** E-contracts: contract no., name, state (1 signed, 2 cancelled), days since signing, may be cancelled (1/0). */
        final List<String[]> eContracts = new ArrayList<>();
        /** Robot IPO orders: order no., code, name, days since placed, state (0 waiting, 1 subscribed, 2 cancelled). */
        final List<String[]> robotOrders = new ArrayList<>();
        /** Post-login steps (22036): title, text, flag, step type, extra flag. */
        final List<String[]> loginSteps = new ArrayList<>();
        /** Sub fund accounts: fund account, currency, cash. */
        final List<String[]> subAccounts = new ArrayList<>();
        /** Orders, of the day and of the data file's earlier days: order no., direction (0 buy, 1 sell), market, account, code, name, quantity, price, state (0 open, 1 filled, 2 cancelled), deal price, time, date (yyyyMMdd) and, of a credit order (MarginDesk), the credit cash it moved. */
        List<String[]> orders = new ArrayList<>();
        /** The credit account's moves of its cash that are no deal (现金还款, 直接还利息): the orders placed before it, then as a filled order's line (what for the direction). */
        List<String[]> cashMoves = new ArrayList<>();
        /** Deals of the days before: date (yyyyMMdd), code, name, direction (0 buy, 1 sell), quantity, price. */
        final List<String[]> deals = new ArrayList<>();
        /** Risk assessment: level (1-5), level name, test date, expiry date (yyyyMMdd), investment term, investment kinds; null without one. */
        String[] risk;
        /** Fund commitments: fund code, company code, document code, title, text, fund risk level (1-5), signed (1/0). */
        final List<String[]> commitments = new ArrayList<>();
        /** Credit (margin) line: cash at the start, financing limit, lending limit, total limit, limit cap, adjust upper, adjust lower, ratio, elastic (1/0), credit fund account, financing and lending rate % of new contracts; null without one. */
        String[] credit;
        /**
         * The credit fund account of a customer with a credit line (the credit account's own object is its own
         * creditAccount); null without one. It is this customer with its own fund account, cash (funds: the credit
         * cash), holdings (the collateral, bought on financing or with its cash) and orders; the rest (details,
         * credit line, contracts, applications ...) is shared. A login by the credit fund account works on it.
         */
        Customer creditAccount;
        /**
         * Credit contracts: contract no., type (0 financing, 1 lending), market, code, name, quantity, amount (the
         * financed amount, or the shares' value when lent), open date, end date (yyyyMMdd), rate %, repaid amount
         * (of a lending contract the value of the shares returned), shares returned, interest paid and, given in
         * the data, 1 for a special (专项) contract.
         */
        final List<String[]> contracts = new ArrayList<>();
        /** Changes of the credit debts besides the contracts opened: date (yyyyMMdd), contract no., code, name, amount, what. */
        final List<String[]> debtChanges = new ArrayList<>();
        /** Credit-line applications (12420): no., type (1026), financing, lending, total, date, state. */
        final List<String[]> creditApplications = new ArrayList<>();
        /** Contract extensions (18404): no., contract no., code, name, old end date, new end date, date, state. */
        final List<String[]> extensions = new ArrayList<>();
        /** Open-end fund shares: fund code, shares, cost NAV and, once changed, dividend mode (0 cash, 1 reinvested). */
        final List<String[]> fundHoldings = new ArrayList<>();
        /** Open-end fund orders: order no., fund code, business (0 subscribe, 1 purchase, 2 redeem, 3 convert), amount, confirmed shares (redeemed or converted ones), state (0 reported, 1 confirmed, 2 cancelled), date (yyyyMMdd), time. */
        final List<String[]> fundOrders = new ArrayList<>();
        /** Regular-investment plans (基金定投): plan no., fund code, amount, period (0 monthly, 1 weekly), day. */
        final List<String[]> fundPlans = new ArrayList<>();
        /** Fund-company accounts: company code, fund account, open date (yyyyMMdd). */
        final List<String[]> fundAccounts = new ArrayList<>();

        /** Opens the credit account (creditAccount) of a customer with a credit line, with these collateral holdings and orders. */
        void openCreditAccount(List<String[]> collateral, List<String[]> creditOrders) {
            try {
                creditAccount = (Customer) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
            creditAccount.fundAccount = credit[9];
            creditAccount.funds = new ArrayList<>();
            creditAccount.funds.add(new String[]{"0", credit[0], "0.00"});
            creditAccount.holdings = collateral;
            creditAccount.orders = creditOrders;
            creditAccount.cashMoves = new ArrayList<>();
            creditAccount.creditAccount = creditAccount;
        }
    }

    final Map<String, Customer> customers = new LinkedHashMap<>();
    /** Pledged-repo products: code, name, rate %, term days, business code, minimum amount. */
    final Map<String, String[]> repoProducts = new LinkedHashMap<>();
    /** HK-connect corporate actions, by action code: code, stock code, stock name, market (17/21), business type (H63-H66). */
    final Map<String, String[]> hkActions = new LinkedHashMap<>();
    /** Listed stocks, by code: code, name, market (1 Shanghai, 2 Shenzhen), last price, previous close. */
    final Map<String, String[]> stocks = new LinkedHashMap<>();
    /** Client security policies (40008): key (7015), seconds, message, type (7046). */
    final List<String[]> policies = new ArrayList<>();
    /** Risk level of each product type of the appropriateness check (22010), by type: level (1-5), name. */
    final Map<String, String[]> productRisks = new LinkedHashMap<>();
    /** Agreed-repurchase varieties: code, name, term days, rate %. */
    final List<String[]> varieties = new ArrayList<>();
    /** Open-end funds, by code: code, name, company code, NAV, risk level (1-5), risk name, period (1338: 01 subscription, 10 purchase), charge types (id:name,...), minimum amount. */
    final Map<String, String[]> fundProducts = new LinkedHashMap<>();
    /** Fund companies, by code: code, name. */
    final Map<String, String[]> fundCompanies = new LinkedHashMap<>();
    /** One-key registration SMS numbers: {operator name, number}. */
    final List<String[]> operators = new ArrayList<>();
    /** A desk's own records ("desk.kind" lines), by kind: their fields after the kind. */
    final Map<String, List<String[]>> sections = new LinkedHashMap<>();

    /** The records of one kind of "desk.kind" line; empty when the file has none. */
    List<String[]> section(String kind) {
        return sections.getOrDefault(kind, new ArrayList<>());
    }

    static TradeBook load(Path file) throws IOException {
        TradeBook book = new TradeBook();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if ("customer".equals(f[0])) {
                Customer c = new Customer();
                c.custNo = f[1];
                c.password = f[2];
                for (String type : new String[]{"1", "2", "3"}) {
                    c.passwords.put(type, f[2]);
                }
                c.phone = f[3];
                c.name = f[4];
                c.fundAccount = f[5];
                c.custId = f[6];
                book.customers.put(c.custNo, c);
                continue;
            }
            if ("repoproduct".equals(f[0])) {
                book.repoProducts.put(f[1], java.util.Arrays.copyOfRange(f, 1, f.length));
                continue;
            }
            if ("hkaction".equals(f[0])) {
                book.hkActions.put(f[1], java.util.Arrays.copyOfRange(f, 1, f.length));
                continue;
            }
            if ("stock".equals(f[0])) {
                book.stocks.put(f[1], java.util.Arrays.copyOfRange(f, 1, f.length));
                continue;
            }
            if ("policy".equals(f[0])) {
                book.policies.add(java.util.Arrays.copyOfRange(f, 1, f.length));
                continue;
            }
            if ("productrisk".equals(f[0])) {
                book.productRisks.put(f[1], java.util.Arrays.copyOfRange(f, 2, f.length));
                continue;
            }
            if ("arvariety".equals(f[0])) {
                book.varieties.add(java.util.Arrays.copyOfRange(f, 1, f.length));
                continue;
            }
            if ("fundproduct".equals(f[0])) {
                book.fundProducts.put(f[1], java.util.Arrays.copyOfRange(f, 1, f.length));
                continue;
            }
            if ("fundcompany".equals(f[0])) {
                book.fundCompanies.put(f[1], java.util.Arrays.copyOfRange(f, 1, f.length));
                continue;
            }
            if ("operator".equals(f[0])) {
                book.operators.add(new String[]{f[1], f[2]});
                continue;
            }
            if (f[0].indexOf('.') > 0) {
                book.sections.computeIfAbsent(f[0], k -> new ArrayList<>()).add(java.util.Arrays.copyOfRange(f, 1, f.length));
                continue;
            }
            Customer c = book.customers.get(f[1]);
            if (c == null) {
                throw new IOException("unknown customer in: " + line);
            }
            String[] rest = java.util.Arrays.copyOfRange(f, 2, f.length);
            switch (f[0]) {
                case "account": c.accounts.add(rest); break;
                case "fund": c.funds.add(rest); break;
                case "hold": c.holdings.add(rest); break;
                case "agreement": c.agreements.add(rest); break;
                case "bank": c.banks.add(rest); break;
                case "transfer": { // of an earlier day (days before today), with a bank of the customer's
                    String[] bank = first(c.banks, rest[3]);
                    c.transfers.add(new String[]{daysAgo(rest[0]), rest[1], "0".equals(rest[2]) ? "银行转证券" : "证券转银行",
                            rest[3], bank[1], bank[2], rest[4], "Z" + (300001 + c.transfers.size())});
                    break;
                }
                case "deal": c.deals.add(rest); break;
                case "subaccount": c.subAccounts.add(rest); break;
                case "arcontract": c.repurchases.add(rest); break;
                case "econtract": c.eContracts.add(rest); break;
                case "robotorder": c.robotOrders.add(rest); break;
                case "order": // the date as days before today
                    rest[11] = daysAgo(rest[11]);
                    c.orders.add(rest);
                    break;
                case "risk": c.risk = rest; break;
                case "commitment": c.commitments.add(rest); break;
                case "credit": c.credit = rest; break;
                case "fundhold": c.fundHoldings.add(rest); break;
                case "fundorder": // the date as days before today
                    rest[6] = daysAgo(rest[6]);
                    c.fundOrders.add(rest);
                    break;
                case "fundaccount": // open date as days before today
                    rest[2] = daysAgo(rest[2]);
                    c.fundAccounts.add(rest);
                    break;
                case "contract": // open date as days before today, end date as days after; no interest paid unless given
                    rest = java.util.Arrays.copyOf(rest, Math.max(13, rest.length));
                    rest[7] = daysAgo(rest[7]);
                    rest[8] = java.time.LocalDate.now().plusDays(Long.parseLong(rest[8]))
                            .format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
                    rest[11] = rest[11] == null ? "0" : rest[11];
                    rest[12] = rest[12] == null ? "0.00" : rest[12];
                    c.contracts.add(rest);
                    break;
                case "loginstep":
                    c.loginSteps.add(rest);
                    break;
                default: throw new IOException("unknown record: " + line);
            }
        }
        for (Customer c : book.customers.values()) {
            if (c.credit != null) {
                c.openCreditAccount(book.ofCustomer("credit.hold", c), book.ofCustomer("credit.order", c));
            }
        }
        return book;
    }

    /** The records of one kind of "desk.kind" line whose first field is the customer's no., without it (credit.order's days before today made its date). */
    private List<String[]> ofCustomer(String kind, Customer c) {
        List<String[]> list = new ArrayList<>();
        for (String[] f : section(kind)) {
            if (f[0].equals(c.custNo)) {
                String[] rest = java.util.Arrays.copyOfRange(f, 1, f.length);
                if ("credit.order".equals(kind)) {
                    rest[11] = daysAgo(rest[11]);
                }
                list.add(rest);
            }
        }
        return list;
    }

    /** The date (yyyyMMdd) the given number of days before today. */
    static String daysAgo(String days) {
        return java.time.LocalDate.now().minusDays(Long.parseLong(days)).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
    }

    /**
     * The customer's deals, oldest first: those of the days before (deal lines) and the filled orders, each as date
     * (yyyyMMdd), code, name, direction (0 buy, 1 sell), quantity, price.
     */
    static List<String[]> deals(Customer c) {
        List<String[]> deals = new ArrayList<>(c.deals);
        for (String[] o : c.orders) {
            if ("1".equals(o[8])) {
                deals.add(new String[]{o[11], o[4], o[5], o[1], o[6], o[9]});
            }
        }
        deals.sort(java.util.Comparator.comparing(d -> d[0]));
        return deals;
    }

    /** The first record of list whose first field is key; null when none is. */
    static String[] first(List<String[]> list, String key) {
        for (String[] f : list) {
            if (f[0].equals(key)) {
                return f;
            }
        }
        return null;
    }

    Customer byPhone(String phone) {
        for (Customer c : customers.values()) {
            if (c.phone.equals(phone)) {
                return c;
            }
        }
        return null;
    }

    /** Market value of the holdings in one market group (all for currency 0, none for others). */
    static BigDecimal marketValue(Customer c, String currency) {
        BigDecimal sum = BigDecimal.ZERO;
        if (!"0".equals(currency)) {
            return sum;
        }
        for (String[] h : c.holdings) {
            sum = sum.add(new BigDecimal(h[3]).multiply(new BigDecimal(h[5])));
        }
        return sum.setScale(2, RoundingMode.HALF_UP);
    }

    static BigDecimal profit(Customer c, String currency) {
        BigDecimal sum = BigDecimal.ZERO;
        if (!"0".equals(currency)) {
            return sum;
        }
        for (String[] h : c.holdings) {
            sum = sum.add(new BigDecimal(h[5]).subtract(new BigDecimal(h[4])).multiply(new BigDecimal(h[3])));
        }
        return sum.setScale(2, RoundingMode.HALF_UP);
    }
}
