/**
 * Formula language of calculated fields, read by CST2AST. Fields are written [name], dates #text#,
 * strings 'text' (a quote inside is doubled) or "text"; keywords and names ignore letter case.
 * Alternatives of stat are listed from the tightest binding to the loosest.
 */
grammar Calculation;

options { caseInsensitive = true; }

statement
    : stat EOF
    ;

stat
    : '(' stat ')'                                                      # parenExpr
    | '-' stat                                                          # unaryMinusExpr
    | left=stat op=('*' | '/' | '%') right=stat                         # opExpr
    | left=stat op=('+' | '-') right=stat                               # opExpr
    | left=stat op=('=' | '!=' | '<>' | '<' | '<=' | '>' | '>=') right=stat # compositeExpr
    | NOT stat                                                          # notExpr
    | left=stat AND right=stat                                          # andExpr
    | left=stat OR right=stat                                           # orExpr
    | if_statement                                                      # ifStatement
    | case_statement                                                    # caseStatement
    | call_statement                                                    # callStatement
    | identifier_statement                                              # identifierStatement
    | number                                                            # numberLiteralNode
    | string                                                            # stringLiteralNode
    | date                                                              # dateLiteralNode
    | field                                                             # fieldLiteralNode
    | bool                                                              # booleanLiteralNode
    | nullable                                                          # nullLiteralNode
    ;

number
    : NUMBER
    ;

string
    : STRING
    ;

date
    : DATE_LITERAL
    ;

field
    : FIELD
    ;

bool
    : TRUE
    | FALSE
    ;

nullable
    : NULL
    ;

identifier
    : IDENTIFIER
    ;

call_statement
    : identifier '(' (stat (',' stat)*)? ')'
    ;

if_statement
    : IF cond=stat then_statement elseif_statement* else_statement? END
    ;

elseif_statement
    : ELSEIF cond=stat then_statement
    ;

else_statement
    : ELSE stat
    ;

case_statement
    : CASE cond=stat (when_statement then_statement)+ else_statement END
    ;

when_statement
    : WHEN stat
    ;

then_statement
    : THEN stat
    ;

identifier_statement
    : identifier+
    ;

IF      : 'IF';
ELSEIF  : 'ELSEIF';
ELSE    : 'ELSE';
THEN    : 'THEN';
END     : 'END';
CASE    : 'CASE';
WHEN    : 'WHEN';
AND     : 'AND';
OR      : 'OR';
NOT     : 'NOT';
TRUE    : 'TRUE';
FALSE   : 'FALSE';
NULL    : 'NULL';

NUMBER
    : [0-9]+ ('.' [0-9]*)? EXPONENT?
    | '.' [0-9]+ EXPONENT?
    ;

fragment EXPONENT
    : 'E' [+-]? [0-9]+
    ;

STRING
    : '\'' ('\'\'' | ~'\'')* '\''
    | '"' ('""' | ~'"')* '"'
    ;

DATE_LITERAL
    : '#' ~[#\r\n]* '#'
    ;

FIELD
    : '[' ~[\]]* ']'
    ;

IDENTIFIER
    : [\p{L}_] [\p{L}\p{N}_]*
    ;

WS
    : [ \t\r\n]+ -> skip
    ;
