/*
 * Generates random integer arithmetic exercises and evaluates them. creatAtith builds each
 * expression number by number, calling getResult on partial expressions to keep subtractions
 * non-negative. It then evaluates the finished text and regenerates the expression when the error
 * field comes back set or an ArithmeticException occurs. getResult converts infix to postfix
 * through getBl, which tokenizes with getArray, then evaluates the postfix on a value stack.
 * Accepted expressions gather in records, which printOperForm appends to a text file; both stacks,
 * error and records are instance state shared by all these calls.
 */
package com.velbevan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;

public class DealAtith {
    /**
     * Holds pending operators and brackets during getBl; the final drain empties it on every
     * normal return, so the next conversion starts clean.
     */
    private Stack<String> operatorStack = new Stack<>();
    /**
     * Operand stack for getResult; the last remaining value is popped as the result.
     */
    private Stack<Integer> valueStack = new Stack<>();
    /**
     * Precedence used by getBl: ( ranks 0 so no incoming operator pops it, + and - rank 1, * and ÷
     * rank 2.
     */
    private Map<String, Integer> priority = new HashMap<>();
    private int maxDigitNum = 6;
    private int minDigitNum = 4;
    /**
     * Per-expression buffers reallocated for each formula, holding operCount+2 numbers and
     * operCount+1 operators.
     */
    private int digitArray[];
    private String operatorArray[];
    /**
     * Receives bare expressions from creatAtith and "expression=result" lines from getResult when
     * save is true.
     */
    private List<String> records = new ArrayList<>();
    /**
     * Set by getResult when a subtraction goes negative or a division leaves a remainder, cleared
     * at the start of each getResult call, and set by creatAtith when evaluation throws.
     */
    boolean error;
    String postfix[];

    public DealAtith() {
        priority.put("(", 0);
        priority.put("+", 1);
        priority.put("-", 1);
        priority.put("*", 2);
        priority.put("÷", 2);
    }

    /**
     * Needs maxNum greater than minNum, since nextInt(maxNum - minNum) rejects zero, and with
     * brackets needs operCount of at least 1.
     */
    public void creatAtith(int count,int operCount,int minNum,int maxNum,boolean withMulDiv,boolean withBrackets){
        Random random =new Random();
        // Without multiplication and division, indices 2 and 3 repeat plus and minus. The minus
        // check below goes by the operator, so index 3 is checked as a subtraction too.
        String operator[] = new String[4];
        if (!withMulDiv){
            operator[0]=" + ";
            operator[1]=" - ";
            operator[2]=" + ";
            operator[3]=" - ";
        }else {
            operator[0]=" + ";
            operator[1]=" - ";
            operator[2]=" ÷ ";
            operator[3]=" * ";
        }
        // 有无乘除法操作
        for(int formulaIndex= 1;formulaIndex <= count;formulaIndex++){
            String operForm = "";
            digitArray = new int[operCount+2];
            operatorArray = new String[operCount+1];
            // Maps into minNum..maxNum: with minNum 5 and maxNum 10, nextInt gives 0..9, modulo 6
            // gives 0..5, plus 5 gives 5..10.
            digitArray[0] = random.nextInt(maxNum)%(maxNum-minNum+1)+minNum;
            int numIndex = 0;
            boolean flag = false;
            boolean flag1 = false;


            for(int j = 0;j < operCount+1;j++){
                numIndex ++;
                int operIndex = 0;
                // After index 1 or 3 is drawn, only 0 or 1 can follow; after the index-2 branch,
                // only 0 or 3. flag is tested first, so it wins when both are set.
                if (flag){
                    operIndex = random.nextInt(2);
                }else if (flag1){
                    while ((operIndex=random.nextInt(4))==1||operIndex==2);
                }else {
                    operIndex = random.nextInt(4);
                }

                operatorArray[j] = operator[operIndex];
                if(operIndex==1||operIndex==3){
                    flag = true;
                }//判断减法

                if(operator[operIndex].equals(" - ")){//减法
                    if(numIndex!=1){
                        String quesTemp = digitArray[0]+"";
                        for (int k = 0;k < j;k++){
                            quesTemp += operatorArray[k]+digitArray[k+1];
                        }
                        int  result = getResult(quesTemp,false);
                        // A running result of at most minNum leaves no room for a subtrahend of at
                        // least minNum below it, so the operator becomes plus.
                        if (result <=minNum){
                            operIndex = 0;
                            operatorArray[j] = operator[operIndex];
                            digitArray[numIndex] = random.nextInt(maxNum)%(maxNum-minNum+1)+minNum;
                        }else {
                            // Keeps the subtrahend below the running result: with result 12,
                            // minNum 1 and maxNum 10, nextInt(11) % 10 + 1 gives 1..10.
                            digitArray[numIndex] = random.nextInt(result - minNum)%(maxNum-minNum+1)+minNum;
                        }//判断多个数相减小于最大值

                    }else {
                        if (digitArray[numIndex-1] <=minNum){
                            operIndex = 0;
                            operatorArray[j] = operator[operIndex];
                            digitArray[numIndex] = random.nextInt(maxNum)%(maxNum-minNum+1)+minNum;
                        }else {
                            // Draws minNum up to the left number minus one, so the first
                            // difference is at least 1.
                            digitArray[numIndex] = random.nextInt(digitArray[numIndex-1]- minNum)+minNum;
                        }//判断两个数相减小于最大值
                        System.out.println(digitArray[numIndex-1]+"-"+digitArray[numIndex]);
                    }
                }else if (operIndex==2){//除法
                    flag1 = true;
                    // Divisor falls in minNum..maxNum-1.
                    digitArray[numIndex] = random.nextInt(maxNum - minNum) + minNum;
                    int mul;
                    // A divisor above half of maxNum has only itself as a multiple not exceeding
                    // maxNum.
                    if (digitArray[numIndex]*2 > maxNum){
                        mul = 1;
                    }else {
                        // With maxNum 10 and divisor 3, mul is 1..3, giving dividends 3, 6 or 9.
                        mul = random.nextInt(maxNum/digitArray[numIndex])+1;//*2以上数全*1
                    }
                    // Overwrites the left operand with a multiple of the divisor so the division
                    // is exact; flag and flag1 ensure index 2 only follows index 0 or the first
                    // number.
                    digitArray[numIndex-1] = digitArray[numIndex]*mul;
                }else if (operIndex==3){//乘法
                    digitArray[numIndex] = random.nextInt(maxNum - minNum) + minNum;
                }else {//非减非除
                    digitArray[numIndex] = random.nextInt(maxNum)%(maxNum-minNum+1)+minNum;
                }
            }

            if (withBrackets){//是否括号
                // cindexRight is 1..operCount and cindexLeft lies below it, so both brackets land
                // on printed numbers; operCount 2 with right 2 and left 1 gives a op ( b op c ).
                int cindexRight = random.nextInt(digitArray.length-2)+1;
                int cindexLeft = random.nextInt(cindexRight);

                if(cindexLeft == 0){
                    operForm  = "( " + digitArray[0];
                }else {
                    operForm =  digitArray[0]+ "";
                }

                // numIndex ends at operCount+1, so this appends operators 0..operCount-1 and
                // numbers 1..operCount.
                for(int index =0  ;index < numIndex -1;index++){
                    if(index+1 == cindexLeft){
                        operForm += operatorArray[index] +"( "+ digitArray[index+1] ;
                    }else if(index+1 == cindexRight){
                        operForm += operatorArray[index] + digitArray[index+1]+" )";
                    }else {
                        operForm += operatorArray[index] + digitArray[index+1];
                    }
                }


            }else {
                operForm = digitArray[0] + "";
                for(int index =0  ;index < numIndex -1;index++){
                    operForm += operatorArray[index] + digitArray[index+1];
                }
            }

            // 上面的检查不带括号，括号改变运算顺序后出现负数、除不尽或除数为零时重新生成本题
            try {
                getResult(operForm,false);
            } catch (ArithmeticException e) {
                error = true;
            }
            // This last getResult cleared error first, so error reflects only the finished
            // expression; decrementing formulaIndex retries the same slot.
            if (error){
                formulaIndex--;
                continue;
            }
            records.add(operForm);
        }
    }

    public void printOperForm()throws IOException{
        int size = records.size();
        // The path is relative to the working directory and the stream appends, so each run adds a
        // header line and CRLF-terminated expressions after earlier content.
        File file = new File("../result.txt");
        OutputStream out = new FileOutputStream(file,true);
        out.write("学号：1234567890".getBytes());
        out.write("\r\n".getBytes());
        for(int i = 0;i < size;i++){
            System.out.println(records.get(i));
            byte[] bytes = records.get(i).getBytes();
            out.write(bytes);
            out.write("\r\n".getBytes());
        }
        out.close();
        System.out.println("输出成功！！！");
    }

    /**
     * Shunting-yard conversion. An operator of equal or lower priority pops the stack first, so
     * equal priorities associate left: 8 - 3 - 2 becomes 8 3 - 2 -. Brackets never reach the
     * output, leaving null slots that are trimmed at the end.
     */
    public String[] getBl(String expression) {
        String[] tokens = getArray(expression);
        int x = 0;
        postfix = new String[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            if (!isOperator(tokens[i])) {
                postfix[x] = tokens[i];
                x++;
            } else {
                if (operatorStack.isEmpty()) {
                    operatorStack.push(tokens[i]);
                } else {
                    if (tokens[i].equals(")")) {
                        while (!operatorStack.isEmpty()) {
                            if (operatorStack.peek().equals("(")) {
                                break;
                            } else {
                                postfix[x] = operatorStack.pop();
                                x++;
                            }
                        }
                        // Discards the matching ( itself.
                        if (!operatorStack.isEmpty()) {
                            operatorStack.pop();
                        }
                    } else {
                        // ( is excluded here because its priority 0 would otherwise pop every
                        // stacked operator.
                        if (priority.get(tokens[i]) <= priority.get(operatorStack.peek()) // 当前运算符优先级不高于栈顶
                                && !tokens[i].equals("(")) { // 且当前运算符不是左括号
                            while (!operatorStack.isEmpty() && priority.get(tokens[i]) <= priority.get(operatorStack.peek())) {
                                postfix[x] = operatorStack.pop();
                                x++;
                            }
                            operatorStack.push(tokens[i]);
                        } else {
                            operatorStack.push(tokens[i]);
                        }
                    }
                }
            }

        }
        while (!operatorStack.isEmpty()) {
            postfix[x] = operatorStack.pop();
            x++;
        }
        List<String> tempList = new ArrayList<>();
        // Filled slots run contiguously from index 0, so stopping at the first null keeps every
        // token.
        for (int i = 0; i < postfix.length && postfix[i] != null; i++) {
            tempList.add(postfix[i]);
        }
        postfix = new String[tempList.size()];
        for (int i = 0; i < tempList.size(); i++) {
            postfix[i] = tempList.get(i);
        }
        return postfix;
    }

    /**
     * Cuts the text at each operator character; the text between operators, spaces included,
     * becomes one token, and whitespace-only runs are dropped. At most 30 tokens fit.
     */
    private String[] getArray(String expression) {
        int arithLength = expression.length();
        String[] tokens = new String[30];
        int count = 0;
        String token = "";
        for (int i = 0; i < arithLength; i++) {
            String ch = expression.charAt(i) + "";
            if (isOperator(ch)) {
                if (!token.trim().equals("")) {
                    tokens[count++] = token;
                }
                // A closing bracket at the very end is stored without advancing count, and any
                // other final run is stored at count after the loop, so copying count+1 entries
                // keeps the last token: 3*(6+7)-5 yields nine tokens ending in 5.
                if (ch.equals(")") && i == arithLength - 1) {
                    tokens[count] = ch;
                } else {
                    tokens[count++] = ch;
                }
                token = "";
            } else {
                token += ch;
            }
        }
        if (!(expression.charAt(expression.length() - 1) + "").equals(")")) {
            tokens[count] = token;
        }
        String arayTemp[] = new String[count + 1];
        for (int i = 0; i <= count; i++) {
            arayTemp[i] = tokens[i];
        }
        return arayTemp;
    }

    /**
     * The first pop in each case is the right operand. Integer division truncates, and a zero
     * divisor throws ArithmeticException from the modulo.
     */
    public int getResult(String expression,boolean save) {
        String[] tokens = getBl(expression);
        int i = 0;
        error = false;
        while (i < tokens.length) {
            if (!isOperator(tokens[i])) {
                // 生成的算式在运算符两侧带空格
                valueStack.push(Integer.parseInt(tokens[i].trim()));
            } else {
                switch (tokens[i]) {
                    case "+":
                        valueStack.push(valueStack.pop() + valueStack.pop());
                        break;
                    case "-":
                        int x1 = valueStack.pop();
                        int x2 = valueStack.pop();
                        error = error || x2 < x1;//相减为负
                        valueStack.push(x2 - x1);
                        break;
                    case "*":
                        valueStack.push(valueStack.pop() * valueStack.pop());
                        break;
                    case "÷":
                        int x3 = valueStack.pop();
                        int x4 = valueStack.pop();
                        error = error || x4 % x3 != 0;//除不尽
                        valueStack.push(x4 / x3);
                        break;
                    default:
                        break;
                }
            }
            i++;
        }

        int result = valueStack.pop();
        // For main's 3*(6+7)-5 this stores 3*(6+7)-5=34.
        if (save){
            records.add(expression + "=" + result);
        }
        return result;
    }

    /**
     * Only single characters can match, which is how getArray and getBl call it.
     */
    public boolean isOperator(String operator) {
        if (operator.equals("+") || operator.equals("-") || operator.equals("*") || operator.equals("÷")
                || operator.equals("(") || operator.equals(")")) {
            return true;
        }
        else {
            return false;
        }

    }


    /**
     * Prints 34 and leaves the saved line in records without writing the file.
     */
    public static void main(String[] args) {
        DealAtith atith = new DealAtith();
        System.out.println(atith.getResult("3*(6+7)-5",true));
    }

}
