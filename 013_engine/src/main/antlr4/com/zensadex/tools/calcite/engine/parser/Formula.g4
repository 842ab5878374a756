/**
 * Plain formula language read by core.SqlParser for H2Engine: variables and function calls with
 * the usual operators. Non-aggregating formulas are run by ExpressionEvaluator, so the operators
 * are the ones that script language understands.
 */
grammar Formula;

formula
    : expression EOF
    ;

expression
    : logicalExpression
    ;

logicalExpression
    : equalityExpression ((AND | OR) equalityExpression)*
    ;

equalityExpression
    : relationalExpression (('==' | '!=') relationalExpression)*
    ;

relationalExpression
    : additiveExpression (('<' | '<=' | '>' | '>=') additiveExpression)*
    ;

additiveExpression
    : multiplicativeExpression (('+' | '-') multiplicativeExpression)*
    ;

multiplicativeExpression
    : unaryExpression (('*' | '/' | '%') unaryExpression)*
    ;

unaryExpression
    : ('-' | '!') unaryExpression
    | primaryExpression
    ;

primaryExpression
    : literal
    | functionCall
    | IDENTIFIER
    | '(' expression ')'
    ;

functionCall
    : functionName '(' (expression (',' expression)*)? ')'
    ;

functionName
    : IDENTIFIER
    ;

literal
    : NUMBER
    | STRING
    | TRUE
    | FALSE
    | NULL
    ;

AND     : '&&' | [aA][nN][dD];
OR      : '||' | [oO][rR];
TRUE    : [tT][rR][uU][eE];
FALSE   : [fF][aA][lL][sS][eE];
NULL    : [nN][uU][lL][lL];

NUMBER
    : [0-9]+ ('.' [0-9]+)?
    ;

STRING
    : '\'' ('\\' . | ~['\\])* '\''
    | '"' ('\\' . | ~["\\])* '"'
    ;

IDENTIFIER
    : [\p{L}_] [\p{L}\p{N}_]*
    ;

WS
    : [ \t\r\n]+ -> skip
    ;
